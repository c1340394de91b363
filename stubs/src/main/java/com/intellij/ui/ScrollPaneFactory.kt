// Stand-in for the host platform's ScrollPaneFactory: a Swing scroll pane, without border if asked.
package com.intellij.ui

import java.awt.Component
import javax.swing.JScrollPane

object ScrollPaneFactory {
  @JvmStatic @JvmOverloads
  fun createScrollPane(view: Component?, withoutBorder: Boolean = false): JScrollPane =
    JScrollPane(view).apply { if (withoutBorder) border = null }
}
