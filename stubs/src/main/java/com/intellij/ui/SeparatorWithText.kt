// Stand-in for the host platform's SeparatorWithText: a separator line with a caption.
package com.intellij.ui

import javax.swing.JComponent

open class SeparatorWithText : JComponent() {
  var caption: String? = null
  var isCaptionCentered: Boolean = false
}
