// Stand-in for the host platform's JBTextField: a text field with a text shown while it is empty.
package com.intellij.ui.components

import com.intellij.util.ui.StatusText
import javax.swing.JTextField

open class JBTextField : JTextField() {
  val emptyText: StatusText = StatusText()
}
