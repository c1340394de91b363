package com.intellij.cwm.guest

import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project

// How many guests are in the project now.
class GuestCounter(private val project: Project) {
  /**
   * Counts only sessions of kind GUEST in this project.
   */
  fun guestCount(): Int = ClientSessionsManager.getProjectSessions(project, ClientKind.GUEST).size
}
