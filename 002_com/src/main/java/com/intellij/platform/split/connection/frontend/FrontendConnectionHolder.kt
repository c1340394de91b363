package com.intellij.platform.split.connection.frontend

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service

// The frontend's current split connection (types and members only).
class FrontendConnectionHolder {
  interface FrontendConnection {
    fun currentSession(): ClientAppSession?
  }

  fun currentConnection(): FrontendConnection = object : FrontendConnection {
    override fun currentSession(): ClientAppSession? = null
  }

  companion object {
    val instance: FrontendConnectionHolder get() = service()
  }
}
