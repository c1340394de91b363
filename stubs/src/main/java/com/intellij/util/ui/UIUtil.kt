// Stand-in for the host platform's UIUtil: Swing helpers; the theme here is the light one.
package com.intellij.util.ui

import com.intellij.util.containers.JBTreeTraverser
import java.awt.Color
import java.awt.Component
import java.awt.Container
import java.awt.Cursor
import java.awt.Font
import javax.swing.SwingUtilities

object UIUtil {
  @JvmStatic
  fun isUnderDarcula(): Boolean = false

  @JvmStatic
  fun uiTraverser(component: Component?): JBTreeTraverser<Component> =
    JBTreeTraverser(component ?: Container()) { (it as? Container)?.components?.toList().orEmpty() }

  @JvmStatic
  fun layoutRecursively(component: Component) {
    uiTraverser(component).preOrderDfsTraversal().forEach { it.doLayout() }
  }

  @JvmStatic
  fun toAlpha(color: Color, alpha: Int): Color = Color(color.red, color.green, color.blue, alpha.coerceIn(0, 255))

  @JvmStatic
  fun invokeLaterIfNeeded(runnable: Runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run() else SwingUtilities.invokeLater(runnable)
  }

  @JvmStatic
  fun setCursor(component: Component, cursor: Cursor?) {
    component.cursor = cursor
  }

  /**
   * Returns the font as given; the platform adds fallback fonts for characters it lacks.
   */
  @JvmStatic
  fun getFontWithFallback(font: Font): Font = font
}
