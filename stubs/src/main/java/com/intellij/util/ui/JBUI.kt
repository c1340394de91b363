// Stand-in for the host platform's JBUI: sizes, insets and borders (no screen scaling here).
package com.intellij.util.ui

import java.awt.Color
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.border.Border

object JBUI {
  @JvmStatic
  fun insets(top: Int, left: Int, bottom: Int, right: Int): JBInsets = JBInsets(top, left, bottom, right)

  @JvmStatic
  fun insetsTop(top: Int): JBInsets = insets(top, 0, 0, 0)

  @JvmStatic
  fun insetsBottom(bottom: Int): JBInsets = insets(0, 0, bottom, 0)

  @JvmStatic
  fun emptyInsets(): JBInsets = JBInsets.emptyInsets()

  @JvmStatic
  fun size(width: Int, height: Int): Dimension = JBDimension(width, height)

  object Borders {
    @JvmStatic
    fun empty(): Border = BorderFactory.createEmptyBorder()

    @JvmStatic
    fun empty(offset: Int): Border = BorderFactory.createEmptyBorder(offset, offset, offset, offset)

    @JvmStatic
    fun empty(top: Int, left: Int, bottom: Int, right: Int): Border = BorderFactory.createEmptyBorder(top, left, bottom, right)

    @JvmStatic
    fun customLine(color: Color): Border = BorderFactory.createLineBorder(color)
  }

  object CurrentTheme {
    object Validator {
      /**
       * A fixed colour here; the platform takes it from the current theme.
       */
      @JvmStatic
      fun warningBackgroundColor(): Color = Color(0xF5, 0xE6, 0xC6)
    }
  }
}
