package com.intellij.cwm.plugin.following

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager

// Following as one client's session sees it: the sessions, in the same project, of the users who follow its user.
class ClientFollowMeManager(private val session: ClientProjectSession) {
  /**
   * Followers with no session in this project are dropped, so the list can be shorter than the
   * list from getFollowers.
   */
  fun getFollowerSessions(): List<ClientProjectSession> =
    FollowMeManager.getInstance(session.project).getFollowers(session.clientId)
      .mapNotNull { ClientSessionsManager.getProjectSession(session.project, it) }

  companion object {
    /**
     * A new wrapper on every call; it keeps no state beyond the session.
     */
    fun getInstance(session: ClientProjectSession): ClientFollowMeManager = ClientFollowMeManager(session)
  }
}
