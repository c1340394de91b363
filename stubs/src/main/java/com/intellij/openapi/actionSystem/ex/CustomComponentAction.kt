// Stand-in for the host platform's CustomComponentAction: an action shown as a component of its own.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.Presentation
import javax.swing.JComponent

interface CustomComponentAction {
  fun createCustomComponent(presentation: Presentation, place: String): JComponent
}
