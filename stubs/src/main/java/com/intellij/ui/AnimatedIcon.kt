// Stand-in for the host platform's AnimatedIcon: the default one is an empty icon of 16x16.
package com.intellij.ui

import java.awt.image.BufferedImage
import javax.swing.ImageIcon

open class AnimatedIcon {
  class Default : ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)) {
    companion object {
      @JvmField val INSTANCE: Default = Default()
    }
  }
}
