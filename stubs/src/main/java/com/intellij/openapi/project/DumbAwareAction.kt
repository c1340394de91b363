// Stand-in for the host platform's DumbAwareAction: an action available while indexes are built.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction

abstract class DumbAwareAction : AnAction()
