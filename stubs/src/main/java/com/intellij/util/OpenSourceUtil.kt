// Stand-in for the host platform's OpenSourceUtil (called members only).
package com.intellij.util

import com.intellij.openapi.actionSystem.DataContext

object OpenSourceUtil {
  /**
   * Opens nothing in this stub; the platform navigates to the sources selected in the context.
   */
  @JvmStatic
  fun openSourcesFrom(context: DataContext, requestFocus: Boolean) {}
}
