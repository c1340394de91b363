// Stand-in for the host platform's AppUIUtil: there is no application icon here.
package com.intellij.ui

import com.intellij.ui.scale.ScaleContext
import javax.swing.Icon

object AppUIUtil {
  @JvmStatic
  fun loadApplicationIcon(context: ScaleContext, size: Int): Icon? = null
}
