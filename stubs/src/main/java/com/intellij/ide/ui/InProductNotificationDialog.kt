// Stand-in for the host platform's in-product notification dialog: showing it is recorded in
// InProductNotificationDialog.shown and printed as one line; no window is built.
package com.intellij.ide.ui

import java.util.concurrent.CopyOnWriteArrayList

class InProductNotificationDialog(private val parent: Any?, private val messageId: Int, private val timestamp: Long) {
  fun show() {
    shown += messageId
    println("In-product notification dialog shown: message $messageId")
  }

  fun handleAction() {}

  companion object {
    val shown: MutableList<Int> = CopyOnWriteArrayList()

    @JvmStatic
    fun enabled(): Boolean = true
  }
}
