// Stand-in for the host platform's client sessions: this process is the one local session.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId

interface ClientAppSession {
  val clientId: ClientId
}

object ClientSessionsUtil {
  private val localSession = object : ClientAppSession {
    override val clientId = ClientId.localId
  }

  @JvmStatic
  fun getCurrentSession(application: com.intellij.openapi.application.Application): ClientAppSession = localSession
}

// The kinds of client a session belongs to.
enum class ClientKind { GUEST }

// A client's session in a project.
interface ClientProjectSession {
  val project: com.intellij.openapi.project.Project
  val clientId: ClientId
}

// The client sessions of a project: this process opens none but the local one, so there are no guest sessions.
object ClientSessionsManager {
  @JvmStatic
  fun getProjectSessions(project: com.intellij.openapi.project.Project, kind: ClientKind): List<ClientProjectSession> = emptyList()
}
