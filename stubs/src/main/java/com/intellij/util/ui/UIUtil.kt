// Stand-in for the host platform's UIUtil: Swing helpers; the theme here is the light one.
package com.intellij.util.ui

object UIUtil {
  @JvmStatic
  fun isUnderDarcula(): Boolean = false
}
