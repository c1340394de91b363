// Stand-in for the host platform's client sessions: this process is the one local session.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId

interface ClientAppSession {
  val clientId: ClientId

  val isDisposed: Boolean get() = false
}

object ClientSessionsUtil {
  private val localSession = object : ClientAppSession {
    override val clientId = ClientId.localId
  }

  @JvmStatic
  fun getCurrentSession(application: com.intellij.openapi.application.Application): ClientAppSession = localSession
}
