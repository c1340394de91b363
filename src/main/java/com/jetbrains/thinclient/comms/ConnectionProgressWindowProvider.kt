package com.jetbrains.thinclient.comms

import com.intellij.openapi.extensions.ExtensionPointName
import kotlinx.coroutines.CoroutineScope

// Supplies the window that shows a connection attempt's progress; none in unattended mode.
interface ConnectionProgressWindowProvider {
  /**
   * Null means no progress window is shown for this attempt.
   */
  fun createConnectionProgressWindow(isUnattendedMode: Boolean, cs: CoroutineScope): ConnectionProgressWindow?

  companion object {
    // Providers registered under this id are found through this name.
    val EP_NAME: ExtensionPointName<ConnectionProgressWindowProvider> =
      ExtensionPointName("com.jetbrains.thinclient.connectionProgressWindowProvider")
  }
}
