// Stand-in for the host platform's ImageUtil: an image of the size and type given.
package com.intellij.util.ui

import java.awt.GraphicsConfiguration
import java.awt.image.BufferedImage

object ImageUtil {
  @JvmStatic
  fun createImage(gc: GraphicsConfiguration?, width: Int, height: Int, type: Int): BufferedImage = BufferedImage(width, height, type)
}
