// Stand-in for the host platform's EditorNotificationPanel: a banner with a text and a close action (called members
// only; it is never shown here).
package com.intellij.ui

import java.awt.Color
import javax.swing.JPanel

open class EditorNotificationPanel(background: Color?) : JPanel() {
  var text: String = ""

  fun setCloseAction(action: Runnable) {}
}
