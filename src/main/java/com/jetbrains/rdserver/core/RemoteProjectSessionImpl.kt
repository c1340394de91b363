package com.jetbrains.rdserver.core

import com.intellij.openapi.client.ClientProjectSessionImpl
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.CoroutineScope

// A remote client's session in one project on the backend.
class RemoteProjectSessionImpl(appSession: RemoteAppSessionImpl, project: Project) : ClientProjectSessionImpl(appSession, project) {
  /**
   * Preloading goes through the base class's preloadServices(); the given scope is not passed on.
   */
  fun preloadServices(scope: CoroutineScope) = preloadServices()
}

// Hears of a client's project session while it starts and once it has started.
interface RemoteClientSessionListener {
  /**
   * Told of the session while it is still starting, before any solution model is handed over.
   */
  fun sessionStarting(lifetime: LifetimeDefinition, session: RemoteProjectSessionImpl)

  /**
   * Told once the session has started, with the solution model root of the session's protocol.
   */
  fun sessionStarted(lifetime: LifetimeDefinition, session: RemoteProjectSessionImpl, solution: Solution)
}
