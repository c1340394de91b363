package com.intellij.platform.split.connection.network.turn

import com.intellij.platform.split.connection.network.IDatagramSocketWrapper
import com.intellij.platform.split.connection.network.turn.data.TurnChannel
import java.util.concurrent.ConcurrentHashMap

/** The socket a TURN client talks through, with the channels bound on it. */
internal class TurnSocket(socket: IDatagramSocketWrapper) : IDatagramSocketWrapper by socket {
  /**
   * Keyed by channel number. getOrPut never replaces an entry, so a number keeps the peer it was
   * first bound with.
   */
  val peersByChannel: MutableMap<Char, TurnChannel> = ConcurrentHashMap()
}
