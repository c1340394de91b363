/*
 * Lifecycle logging entry points whose bodies do nothing, so calls have no effect.
 */
package com.jetbrains.rd.platform.codeWithMe.statistics

import com.intellij.codeWithMe.ClientId
import com.intellij.platform.split.connection.TransportType

// Usage statistics of a session's lifecycle; none are sent.
class CodeWithMeLifecycleUsagesCollector {
  object CodeWithMeLifecycleLogger {
    /**
     * Receives the guest count, permissions, transport and host kind at connect time; all are
     * ignored.
     */
    fun onCwmGuestConnected(sessionId: String, clientId: ClientId, currentGuests: Int, permissions: String, transportType: TransportType,
                            isRemoteDevHost: Boolean) {
    }

    fun onCwmGuestDisconnected(sessionId: String, clientId: ClientId, currentGuests: Int, durationInMinutes: Int) {
    }
  }
}
