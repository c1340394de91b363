// Stand-in for the host platform's client sessions: this process is the local session; the program's backend opens
// a session for each remote client that connects (ClientSessionsManager.registerSession), for as long as the client
// stays. A session holds the per-client services registered in plugin.xml with client="remote" (or "guest",
// "controller", "local"): each is created once per session, those with preload="true" when the session opens, and
// the disposable ones are disposed when it closes.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

interface ClientAppSession {
  val clientId: ClientId

  val kind: ClientKind

  val projectSessions: List<ClientProjectSession>

  fun <T : Any> getService(serviceClass: Class<T>): T

  /**
   * Always false unless overridden; the platform's sessions report true once disposed.
   */
  val isDisposed: Boolean get() = false

  val isController: Boolean get() = kind == ClientKind.CONTROLLER

  val isGuest: Boolean get() = kind == ClientKind.GUEST
}

object ClientSessionsUtil {
  /**
   * Both helpers ignore the application argument; the platform looks up the sessions of the
   * application given.
   */
  @JvmStatic
  fun getCurrentSession(application: com.intellij.openapi.application.Application): ClientAppSession =
    ClientSessionsManager.getAppSession(ClientId.current) ?: ClientSessionsManager.localSession

  @JvmStatic
  fun forEachSession(application: com.intellij.openapi.application.Application, kind: ClientKind, action: (ClientAppSession) -> Unit) =
    ClientSessionsManager.getAppSessions(kind).forEach(action)
}

/** The kind of a session: LOCAL, CONTROLLER or GUEST; REMOTE matches both remote kinds. */
enum class ClientKind {
  LOCAL, CONTROLLER, GUEST, REMOTE;

  fun matches(kind: ClientKind): Boolean = this == kind || this == REMOTE && kind != LOCAL
}

open class ClientAppSessionImpl(override val clientId: ClientId, override val kind: ClientKind) :
  ComponentManager("com.intellij.applicationService"), ClientAppSession {
  override val projectSessions: MutableList<ClientProjectSession> = CopyOnWriteArrayList()

  override fun isServiceRegisteredHere(registration: Map<String, String>): Boolean = isFor(kind, registration)
}

open class ClientProjectSessionImpl(private val appSession: ClientAppSession, private val project: Project) :
  ComponentManager("com.intellij.projectService"), ClientProjectSession {
  override fun getProject(): Project = project

  override fun getClientId(): ClientId = appSession.clientId

  override fun getAppSession(): ClientAppSession = appSession

  override fun isServiceRegisteredHere(registration: Map<String, String>): Boolean = isFor(appSession.kind, registration)
}

private fun isFor(kind: ClientKind, registration: Map<String, String>): Boolean =
  registration["client"]?.let { ClientKind.valueOf(it.uppercase()).matches(kind) } ?: false

object ClientSessionsManager {
  val localSession: ClientAppSessionImpl = ClientAppSessionImpl(ClientId.localId, ClientKind.LOCAL)
  private val appSessions = CopyOnWriteArrayList<ClientAppSession>(listOf(localSession))

  @JvmStatic
  fun getAppSession(clientId: ClientId): ClientAppSession? = appSessions.firstOrNull { it.clientId == clientId }

  @JvmStatic
  fun getAppSessions(kind: ClientKind): List<ClientAppSession> = appSessions.filter { kind.matches(it.kind) }

  /** The client's session in the project; the local one is opened on first use. */
  @JvmStatic
  fun getProjectSession(project: Project, clientId: ClientId): ClientProjectSession? {
    val appSession = getAppSession(clientId) ?: return null
    appSession.projectSessions.firstOrNull { it.project == project }?.let { return it }
    if (appSession !== localSession) return null
    synchronized(localSession) {
      return localSession.projectSessions.firstOrNull { it.project == project }
             ?: ClientProjectSessionImpl(localSession, project).also { localSession.projectSessions += it }
    }
  }

  @JvmStatic
  fun getProjectSessions(project: Project, kind: ClientKind): List<ClientProjectSession> =
    getAppSessions(kind).mapNotNull { session -> session.projectSessions.firstOrNull { it.project == project } }

  /** Opens a remote client's session until the lifetime ends; its preloaded services are created now. */
  fun registerSession(lifetime: Lifetime, session: ClientAppSessionImpl) {
    appSessions += session
    lifetime.onTermination {
      appSessions -= session
      session.disposeServices()
    }
    session.preloadServices()
  }

  /** Opens the client's session in a project until the lifetime ends; its preloaded services are created now. */
  fun registerProjectSession(lifetime: Lifetime, session: ClientProjectSessionImpl) {
    val projectSessions = (session.appSession as ClientAppSessionImpl).projectSessions
    projectSessions += session
    lifetime.onTermination {
      projectSessions -= session
      session.disposeServices()
    }
    session.preloadServices()
  }
}


/** The session of the current client (ClientId.current) in the project. */
val Project.currentSession: ClientProjectSession get() = ClientSessionsManager.getProjectSession(this, ClientId.current)!!
