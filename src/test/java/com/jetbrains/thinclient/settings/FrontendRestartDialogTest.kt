/*
 * Checks how the RestartDialog service handles a restart-required request on the frontend. When
 * FrontendSessionHolder holds a session and the role is not guest, the request goes out on the
 * protocol's restartBackend signal and no local dialog is recorded. With no session, or with the
 * guest role, RestartDialogImpl records a shown dialog and nothing is sent. The role, the held
 * session and the shown list are shared, so each test resets them afterwards.
 */
package com.jetbrains.thinclient.settings

import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.util.application
import com.intellij.util.ui.RestartDialog
import com.intellij.util.ui.RestartDialogImpl
import com.jetbrains.codeWithMe.model.pluginsSyncModel
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.client.FrontendSessionHolder
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class FrontendRestartDialogTest {
  private val restartRequests = mutableListOf<Boolean>()

  private fun startSession() {
    val protocol = Protocol()
    // Every value fired on restartBackend is collected, so a test can check both whether the
    // backend was asked and with what value.
    protocol.pluginsSyncModel.restartBackend.advise(Lifetime.Eternal) { restartRequests += it }
    // The holder gets the current session paired with the protocol whose signal is observed.
    FrontendSessionHolder.getInstance().current = ClientSessionsUtil.getCurrentSession(application) to protocol
  }

  private fun showRestartRequired() = application.getService(RestartDialog::class.java).showRestartRequired()

  @AfterEach
  fun reset() {
    FrontendProcessInfo.role = null
    FrontendSessionHolder.getInstance().current = null
    RestartDialogImpl.shown.clear()
  }

  @Test
  fun `with a frontend session the restart is requested from the backend`() {
    startSession()
    showRestartRequired()
    assertEquals(listOf(true), restartRequests)
    assertEquals(emptyList<String>(), RestartDialogImpl.shown)
  }

  @Test
  fun `a guest frontend and a frontend without a session show the local dialog`() {
    // This first call happens before startSession, while no session is held.
    showRestartRequired()
    // The guest role is set before the session starts, and the second call still shows the local
    // dialog even though a session is held.
    FrontendProcessInfo.role = FrontendProcessInfo.Role.GUEST
    startSession()
    showRestartRequired()
    assertEquals(2, RestartDialogImpl.shown.size)
    assertEquals(emptyList<Boolean>(), restartRequests)
  }
}
