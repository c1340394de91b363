package com.intellij.cwm.connection

import com.intellij.cwm.impl.remote.GuestHandler

// What a join link tells of its session.
class JoinLinkDataImpl(private val sessionInfo: SessionInfo?) {
  /**
   * Null when the link carries no session details.
   */
  fun sessionInfo(): SessionInfo? = sessionInfo
}

class SessionInfo(private val guestHandler: GuestHandler?) {
  fun guestHandler(): GuestHandler? = guestHandler
}
