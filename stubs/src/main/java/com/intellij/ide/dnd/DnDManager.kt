// Stand-in for the host platform's drag-and-drop manager (called members only).
package com.intellij.ide.dnd

import javax.swing.JComponent

interface DnDSource

interface DnDTarget

class DnDManager {
  /**
   * Registers nothing here, unlike the platform's manager.
   */
  fun registerSource(source: DnDSource, component: JComponent) {}

  fun registerTarget(target: DnDTarget, component: JComponent) {}

  companion object {
    @JvmStatic
    fun getInstance(): DnDManager = DnDManager()
  }
}
