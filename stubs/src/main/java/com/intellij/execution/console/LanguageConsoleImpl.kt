// Stand-in for the host platform's LanguageConsoleImpl: a console with an input editor below its output editor
// (types and members only).
package com.intellij.execution.console

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.editor.Editor

abstract class LanguageConsoleImpl : ConsoleViewImpl() {
  abstract val consoleEditor: Editor
}
