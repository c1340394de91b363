package com.intellij.platform.split.connection.network.turn.data

import com.jetbrains.rd.util.reactive.Property
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit

/** A channel bound to a peer on the TURN server; a binding lasts ten minutes unless it is bound again. */
class TurnChannel(val channelNumber: Char, val peerAddress: InetSocketAddress) {
  /**
   * Null until the first successful ChannelBind.
   */
  val state: Property<ChannelState?> = Property(null)

  @Volatile
  private var expiresAt = 0L

  /**
   * For a bind at t, a refresh is required after t + 540 000 ms (ten minutes minus the one-minute
   * margin).
   */
  val isRefreshRequired: Boolean get() = System.currentTimeMillis() > expiresAt - REFRESH_MARGIN_MILLIS

  fun updateChannelLifetimeFromNow() {
    expiresAt = System.currentTimeMillis() + CHANNEL_LIFETIME_MILLIS
  }

  companion object {
    val CHANNEL_LIFETIME_MILLIS: Long = TimeUnit.MINUTES.toMillis(10)
    val REFRESH_MARGIN_MILLIS: Long = TimeUnit.MINUTES.toMillis(1)
  }
}
