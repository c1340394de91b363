package com.intellij.platform.split.connection.frontend

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.intellij.util.application
import com.jetbrains.rdclient.client.getFrontendSessionOrNull

// The frontend's current split connection: its session is the one the frontend session holder keeps.
class FrontendConnectionHolder {
  interface FrontendConnection {
    fun currentSession(): ClientAppSession?
  }

  /**
   * Each call returns a new view, and currentSession looks up the session on every call, so it may
   * return null.
   */
  fun currentConnection(): FrontendConnection = object : FrontendConnection {
    override fun currentSession(): ClientAppSession? = getFrontendSessionOrNull(application)
  }

  companion object {
    /**
     * An application-level service.
     */
    val instance: FrontendConnectionHolder get() = service()
  }
}
