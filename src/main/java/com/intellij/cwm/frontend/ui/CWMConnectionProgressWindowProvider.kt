/*
 * Chooses the connection progress window for each connection attempt, creating a dialog bound to
 * the given coroutine scope.
 */
package com.intellij.cwm.frontend.ui

import com.jetbrains.thinclient.comms.ConnectionProgressWindow
import com.jetbrains.thinclient.comms.ConnectionProgressWindowProvider
import kotlinx.coroutines.CoroutineScope

class CWMConnectionProgressWindowProvider : ConnectionProgressWindowProvider {
  override fun createConnectionProgressWindow(isUnattendedMode: Boolean, cs: CoroutineScope): ConnectionProgressWindow? =
    if (!isUnattendedMode) {
      CWMConnectionProgressDialog(cs)
    }
    else null
}
