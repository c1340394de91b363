/*
 * Handles a create-permission response by refreshing the client's permission for the stored peer
 * address, then returns the response unchanged.
 */
package com.intellij.platform.split.connection.network.turn

import org.ice4j.TransportAddress
import org.ice4j.message.Message

internal class CreatePermissionTurnRequestHandler(
  private val receiver: TurnClient,
  private val transportPeerAddress: TransportAddress,
) : suspend (Message) -> Message {
  override suspend fun invoke(message: Message): Message {
    receiver.updatePeerPermissions(transportPeerAddress)
    return message
  }
}
