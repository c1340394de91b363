// Stand-in for the host platform's restart dialog: the service the host asks to tell that a restart is needed,
// and the local dialog, which is recorded in RestartDialogImpl.shown and printed as one line.
package com.intellij.util.ui

import java.util.concurrent.CopyOnWriteArrayList

interface RestartDialog {
  fun showRestartRequired()
}

object RestartDialogImpl {
  val shown: MutableList<String> = CopyOnWriteArrayList()

  @JvmStatic
  fun showRestartRequired() {
    shown += "restart required"
    println("Restart dialog - restart required")
  }
}
