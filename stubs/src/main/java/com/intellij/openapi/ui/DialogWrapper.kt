// Stand-in for the host platform's DialogWrapper: the exit codes of a dialog.
package com.intellij.openapi.ui

abstract class DialogWrapper {
  companion object {
    const val OK_EXIT_CODE: Int = 0
  }
}
