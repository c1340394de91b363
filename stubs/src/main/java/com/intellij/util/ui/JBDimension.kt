// Stand-in for the host platform's JBDimension: a Dimension (no screen scaling here).
package com.intellij.util.ui

import java.awt.Dimension

open class JBDimension(width: Int, height: Int) : Dimension(width, height)
