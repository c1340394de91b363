// Stand-in for the host platform's SVGLoader: no SVG renderer here, so no image is made.
package com.intellij.util

import java.awt.Image
import java.io.InputStream
import java.net.URL

object SVGLoader {
  @JvmStatic
  fun load(stream: InputStream, scale: Float): Image? = null

  @JvmStatic
  fun load(url: URL, scale: Float): Image? = null
}
