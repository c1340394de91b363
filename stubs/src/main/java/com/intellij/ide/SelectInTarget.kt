// Stand-in for the host platform's SelectInTarget: a view that can select a file (type only).
package com.intellij.ide

interface SelectInTarget
