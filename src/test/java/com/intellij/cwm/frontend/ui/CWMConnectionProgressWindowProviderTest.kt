/*
 * Checks that exactly one provider is registered for the connection progress window. It gives a
 * progress dialog when the unattended flag is false and null when it is true.
 */
package com.intellij.cwm.frontend.ui

import com.jetbrains.thinclient.comms.ConnectionProgressWindowProvider
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class CWMConnectionProgressWindowProviderTest {
  @Test
  fun `registered provider gives the progress dialog, none in unattended mode`() = runBlocking {
    // single also fails if a second provider is registered.
    val provider = ConnectionProgressWindowProvider.EP_NAME.extensionList.single()
    assertInstanceOf(CWMConnectionProgressDialog::class.java, provider.createConnectionProgressWindow(false, this))
    assertNull(provider.createConnectionProgressWindow(true, this))
  }
}
