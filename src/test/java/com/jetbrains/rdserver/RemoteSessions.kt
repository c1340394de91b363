package com.jetbrains.rdserver

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientProjectSessionImpl
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.SwingUtilities

/**
 * Numbers guest client ids, so each opened session gets its own, e.g. guest-1, then guest-2.
 */
private val clients = AtomicInteger()

/** Opens a guest's session in the project, as the backend does when a client connects, until the lifetime ends. */
fun openRemoteSession(lifetime: Lifetime, project: Project): ClientProjectSession {
  val appSession = RemoteAppSessionImpl(ClientId("guest-${clients.incrementAndGet()}"), ClientKind.GUEST, Protocol())
  ClientSessionsManager.registerSession(lifetime, appSession)
  // Both registrations are tied to the lifetime, so terminating it drops the app session and the
  // project session.
  return ClientProjectSessionImpl(appSession, project).also { ClientSessionsManager.registerProjectSession(lifetime, it) }
}

/** Waits until what was queued on the Swing event thread so far has run. */
fun flushEdt() = SwingUtilities.invokeAndWait {}
