// Stand-in for the host platform's icon set: each icon is an empty icon of 16x16.
package com.intellij.icons

import javax.swing.Icon
import javax.swing.ImageIcon
import java.awt.image.BufferedImage

object AllIcons {
  private fun icon(): Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))

  object General {
    @JvmField val SuccessLogin: Icon = icon()
    @JvmField val NotificationWarning: Icon = icon()
  }

  object Toolwindows {
    @JvmField val ToolWindowProject: Icon = icon()
  }
}
