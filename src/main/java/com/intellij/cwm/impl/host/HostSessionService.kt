package com.intellij.cwm.impl.host

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rdserver.connections.ConnectionManager

// The host's shared session of a project and its client connections.
class HostSessionService {
  /**
   * One ConnectionManager per service instance, and connections() always returns that same
   * instance.
   */
  private val connections = ConnectionManager()

  fun connections(): ConnectionManager = connections

  companion object {
    fun getInstance(project: Project): HostSessionService = project.service()
  }
}
