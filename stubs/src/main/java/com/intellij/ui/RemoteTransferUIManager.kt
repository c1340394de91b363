// Stand-in for the host platform's RemoteTransferUIManager: how a component may be shown on a frontend; components
// here carry no such marks.
package com.intellij.ui

import com.intellij.openapi.editor.Editor
import javax.swing.JComponent

object RemoteTransferUIManager {
  @JvmStatic
  fun isBeControlizationForbiddenInLux(component: JComponent): Boolean = false

  @JvmStatic
  fun isBeControlizationForbiddenInLux(editor: Editor): Boolean = false

  @JvmStatic
  fun isWellBeControlizable(component: JComponent): Boolean = false

  @JvmStatic
  fun isPaintedQuickly(component: JComponent): Boolean = false
}
