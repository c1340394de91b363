// Stand-in for the host platform's action types: an action updates its presentation and is performed for an event
// (its data context, presentation and place); a group has children, and may rearrange the visible ones.
package com.intellij.openapi.actionSystem

import java.util.concurrent.CopyOnWriteArrayList

abstract class AnAction {
  val templatePresentation: Presentation = Presentation()

  open fun update(e: AnActionEvent) {}

  open fun actionPerformed(e: AnActionEvent) {}

  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  /**
   * Binds nothing here, unlike the platform, which makes these shortcuts run the action in that
   * component.
   */
  fun registerCustomShortcutSet(shortcutSet: ShortcutSet, component: javax.swing.JComponent?) {}
}

class Separator : AnAction()

abstract class ActionGroup : AnAction() {
  abstract fun getChildren(e: AnActionEvent?): Array<AnAction>

  open fun postProcessVisibleChildren(e: AnActionEvent, visibleChildren: List<AnAction>): List<AnAction> = visibleChildren
}

open class DefaultActionGroup(vararg actions: AnAction) : ActionGroup() {
  private val children = CopyOnWriteArrayList(actions)

  fun addAll(vararg actions: AnAction) {
    children += actions
  }

  fun removeAll() = children.clear()

  override fun getChildren(e: AnActionEvent?): Array<AnAction> = children.toTypedArray()
}

class Presentation {
  var text: String? = null
  var description: String? = null
  var isEnabled: Boolean = true
  var isVisible: Boolean = true

  fun clone(): Presentation = Presentation().also {
    it.text = text
    it.description = description
    it.isEnabled = isEnabled
    it.isVisible = isVisible
  }

  fun setEnabledAndVisible(enabled: Boolean) {
    isEnabled = enabled
    isVisible = enabled
  }
}

class AnActionEvent(val dataContext: DataContext, val presentation: Presentation, val place: String) {
  fun <T> getData(key: DataKey<T>): T? = dataContext.getData(key)
}
