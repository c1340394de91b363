package com.jetbrains.rdserver.portForwarding.utils

import com.jetbrains.rd.platform.codeWithMe.portForwarding.Suggestion
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

// The port-forwarding suggestions shown to clients, by id, while they stand.
object PortForwardingSessionUtils {
  private val suggestions = ConcurrentHashMap<UUID, Suggestion>()

  /**
   * Returns the live concurrent map, not a copy, so entries put by any caller are seen by all.
   */
  fun getSessionsMap(): MutableMap<UUID, Suggestion> = suggestions
}
