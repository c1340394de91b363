package com.intellij.platform.split.connection.network.turn.data

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.ice4j.TransportAddress

/** A relayed address allocated on the TURN server, held until [expiresAt] unless refreshed. */
class TurnAllocation(val relayedAddress: TransportAddress, val lifetime: LifetimeDefinition, @Volatile var expiresAt: Long) {
  /**
   * Due one minute before expiry. With expiresAt 600 000 ms from now, a refresh is required from
   * 540 000 ms on.
   */
  val isRefreshRequired: Boolean get() = System.currentTimeMillis() > expiresAt - TurnChannel.REFRESH_MARGIN_MILLIS
}
