// Stand-in for the host platform's AppUIUtil: there is no application icon here.
package com.intellij.ui

import com.intellij.ui.scale.ScaleContext
import java.awt.RenderingHints
import javax.swing.Icon
import javax.swing.SwingUtilities

object AppUIUtil {
  @JvmStatic
  fun loadApplicationIcon(context: ScaleContext, size: Int): Icon? = null

  @JvmStatic
  fun getAdjustedFractionalMetricsValue(): Any = RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT

  @JvmStatic
  fun invokeOnEdt(runnable: Runnable) = SwingUtilities.invokeLater(runnable)
}
