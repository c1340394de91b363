// Stand-in for the host platform's tree and popup helpers (called members only).
package com.intellij.ui

import com.intellij.openapi.actionSystem.ActionGroup
import java.awt.Component
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JTree

abstract class DoubleClickListener {
  protected abstract fun onDoubleClick(event: MouseEvent): Boolean

  fun installOn(component: Component) {
    component.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (e.clickCount == 2) onDoubleClick(e)
      }
    })
  }
}

object PopupHandler {
  /**
   * Empty here; the platform shows the group as a right-click popup menu.
   */
  @JvmStatic
  fun installPopupMenu(component: JComponent, group: ActionGroup?, place: String) {}
}

class TreeUIHelper {
  fun installTreeSpeedSearch(tree: JTree) {}

  companion object {
    @JvmStatic
    fun getInstance(): TreeUIHelper = TreeUIHelper()
  }
}
