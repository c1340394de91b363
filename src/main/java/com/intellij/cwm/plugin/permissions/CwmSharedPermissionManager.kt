/*
 * Maps client ids to their permission models and finds a session's model through its client id.
 */
package com.intellij.cwm.plugin.permissions

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

// The permissions each client of a project's shared session has.
class CwmSharedPermissionManager {
  private val clientModels = HashMap<ClientId, ClientPermissionModel>()

  /**
   * getValue throws NoSuchElementException when no model is stored for the session's client id.
   */
  fun getClientPermissionModel(session: ClientProjectSession): ClientPermissionModel = clientModels.getValue(session.clientId)

  companion object {
    fun getInstance(project: Project): CwmSharedPermissionManager = project.service()
  }
}

class ClientPermissionModel(val name: String)

/**
 * Statistics get only the model's name.
 */
fun ClientPermissionModel.toStatisticsData(): String = name
