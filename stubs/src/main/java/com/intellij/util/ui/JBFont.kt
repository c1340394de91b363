// Stand-in for the host platform's JBFont: the label font of the Swing look and feel, in a few sizes.
package com.intellij.util.ui

import java.awt.Font
import javax.swing.UIManager

object JBFont {
  @JvmStatic
  fun regular(): Font = UIManager.getFont("Label.font") ?: Font(Font.DIALOG, Font.PLAIN, 13)

  @JvmStatic
  fun h1(): Font = regular().deriveFont(Font.BOLD, regular().size2D * 2)
}
