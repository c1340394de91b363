// Stand-in for the host platform's ConsoleViewImpl: a console's component, over its editor (types and members only).
package com.intellij.execution.impl

import com.intellij.openapi.editor.Editor
import javax.swing.JPanel

abstract class ConsoleViewImpl : JPanel() {
  abstract val editor: Editor?
}
