// Stand-in for the host platform's message dialogs: each is recorded in Messages.shown and printed as one line.
package com.intellij.openapi.ui

import java.util.concurrent.CopyOnWriteArrayList

object Messages {
  val shown: MutableList<String> = CopyOnWriteArrayList()

  @JvmStatic
  fun showErrorDialog(message: String?, title: String) {
    shown += "$title: $message"
    println("Error dialog - $title: $message")
  }
}
