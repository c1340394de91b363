/*
 * A factory that wraps a progress dialog in a ConnectionListener, creating a new listener on every
 * call.
 */
package com.intellij.cwm.connection2

import com.intellij.cwm.connection.ConnectionListener
import com.intellij.cwm.frontend.ui.CWMConnectionProgressDialog
import com.intellij.openapi.diagnostic.Logger

object ProgressDialogListeners {
  /**
   * The logger is named after ConnectionController's class, not this object.
   */
  val LOG = Logger.getInstance(ConnectionController::class.java)

  fun forDialog(dialog: CWMConnectionProgressDialog): ConnectionListener {
    return ProgressDialogListener(dialog)
  }
}
