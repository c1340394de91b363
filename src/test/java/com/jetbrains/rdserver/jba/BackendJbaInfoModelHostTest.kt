/*
 * Checks BackendJbaInfoModelHost against the jbaInfoModel on a guest's app-level protocol. The
 * test plays the frontend by writing that model directly. Auth data set there must show up as the
 * host's userData and idToken. host.performLogin must call the frontend's performLogin handler
 * with matching LoginParams and return the user from its answer.
 */
package com.jetbrains.rdserver.jba

import com.intellij.openapi.project.Project
import com.intellij.ui.JBAccountInfoService
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.JbaAuthDataModel
import com.jetbrains.rd.ide.model.JbaUserModel
import com.jetbrains.rd.ide.model.LoginModeModel
import com.jetbrains.rd.ide.model.LoginParams
import com.jetbrains.rd.ide.model.LoginResultModel
import com.jetbrains.rd.ide.model.jbaInfoModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.openRemoteSession
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class BackendJbaInfoModelHostTest {
  @Test
  fun `the frontend's account data is the backend's, and a login request reaches the frontend`() = runBlocking {
    val lifetime = LifetimeDefinition()
    val appSession = openRemoteSession(lifetime, Project("/tmp/jba-project")).appSession
    val frontendModel = appSession.protocol.jbaInfoModel
    val host = BackendJbaInfoModelHost.getInstance(appSession)

    // The host's values are read straight after this set, with no waiting in between.
    frontendModel.jbaAuthData.set(JbaAuthDataModel(JbaUserModel("u-1", "ann", "ann@example.org"), "token-1"))
    assertEquals("ann", host.userData.value!!.loginName)
    assertEquals("token-1", host.idToken.value)

    val requests = mutableListOf<LoginParams>()
    frontendModel.performLogin.set { _, params ->
      requests += params
      RdTask<LoginResultModel>().apply { set(LoginResultModel(JbaUserModel("u-1", "ann", null), null)) }
    }
    val result = host.performLogin(JBAccountInfoService.LoginMode.BROWSER, "sso")
    // Exactly one request is expected: the BROWSER mode mapped to LoginModeModel.BROWSER, with
    // "sso" passed through unchanged.
    assertEquals(listOf(LoginParams(LoginModeModel.BROWSER, "sso")), requests)
    assertEquals("u-1", result.user!!.id)
    lifetime.terminate()
  }
}
