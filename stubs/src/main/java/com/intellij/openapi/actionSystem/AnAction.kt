// Stand-in for the host platform's action types (types only: the program builds lists of them).
package com.intellij.openapi.actionSystem

import javax.swing.JComponent

abstract class AnAction {
  open fun actionPerformed(e: AnActionEvent) {}

  open fun update(e: AnActionEvent) {}

  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  fun registerCustomShortcutSet(shortcutSet: ShortcutSet, component: JComponent?) {}
}

class Separator : AnAction()
