/*
 * Checks that the registered provider reads the call URL from the current session's model. It
 * gives null with no model and null while the model has no URL, then the URL once one is set.
 */
package com.intellij.cwm.jitsi

import com.intellij.cwm.frontend.telephony.JitsiUrlProvider
import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.codeWithMe.model.SessionModel
import com.jetbrains.thinclient.session.ThinClientSession
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class JitsiUrlSourceTest {
  @Test
  fun `registered provider gives the session's call URL, null without a session or a URL`() {
    val provider = ApplicationManager.getApplication().getService(JitsiUrlProvider::class.java)
    val session = ThinClientSession.getInstance()
    assertNull(provider.getJitsiUrl())

    val model = SessionModel()
    session.model.set(model)
    try {
      assertNull(provider.getJitsiUrl())
      model.jitsiUrl.set("https://call.example/room")
      assertEquals("https://call.example/room", provider.getJitsiUrl())
    }
    finally {
      session.model.set(null)
    }
  }
}
