// Stand-in for the host platform's JBColor: a colour; the theme's colours are the Swing defaults.
package com.intellij.ui

import java.awt.Color
import javax.swing.UIManager

open class JBColor(rgb: Int) : Color(rgb) {
  companion object {
    @JvmField val gray: Color = GRAY
    @JvmField val MAGENTA: Color = Color.MAGENTA

    @JvmStatic
    fun background(): Color = UIManager.getColor("Panel.background") ?: WHITE
  }
}
