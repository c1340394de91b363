// Stand-in for the host platform's JBInsets: Insets (no screen scaling here).
package com.intellij.util.ui

import java.awt.Insets

open class JBInsets(top: Int, left: Int, bottom: Int, right: Int) : Insets(top, left, bottom, right) {
  companion object {
    @JvmStatic
    fun emptyInsets(): JBInsets = JBInsets(0, 0, 0, 0)
  }
}
