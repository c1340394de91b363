// Stand-in for the host platform's ActionLink: a button drawn as a link.
package com.intellij.ui.components

import java.awt.event.ActionListener
import javax.swing.JButton

open class ActionLink(text: String, listener: ActionListener) : JButton(text) {
  init {
    addActionListener(listener)
  }
}
