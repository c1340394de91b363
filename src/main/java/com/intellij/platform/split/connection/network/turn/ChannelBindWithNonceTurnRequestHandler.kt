/*
 * Handles a channel bind response exactly as the plain channel bind handler does: the channel
 * record for this number and peer is set active, its lifetime renewed, and the response returned.
 */
package com.intellij.platform.split.connection.network.turn

import com.intellij.platform.split.connection.network.turn.data.ChannelState
import org.ice4j.TransportAddress
import org.ice4j.message.Message

internal class ChannelBindWithNonceTurnRequestHandler(
  private val receiver: TurnClient,
  private val channelNumber: Char,
  private val peerAddress: TransportAddress,
) : suspend (Message) -> Message {
  override suspend fun invoke(message: Message): Message {
    val channel = receiver.getOrPutChannelInfo(channelNumber, peerAddress)
    channel.state.set(ChannelState.ACTIVE)
    channel.updateChannelLifetimeFromNow()
    return message
  }
}
