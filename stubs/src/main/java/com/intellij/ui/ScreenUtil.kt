// Stand-in for the host platform's ScreenUtil (called members only): bounds are left as they are.
package com.intellij.ui

import java.awt.Rectangle

object ScreenUtil {
  @JvmStatic
  fun fitToScreen(bounds: Rectangle) {}
}
