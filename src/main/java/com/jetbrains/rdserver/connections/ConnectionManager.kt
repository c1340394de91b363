/*
 * Holds client entries by ClientId and connection records by transport. A client's handle is
 * reached as clients().forClient(id).channel().handle(). Lookups use getValue, so an unknown key
 * throws NoSuchElementException rather than returning null.
 */
package com.jetbrains.rdserver.connections

import com.intellij.codeWithMe.ClientId
import com.intellij.platform.split.connection.impl.ConnectionHandle
import com.intellij.platform.split.connection.impl.transport.core.TransportConnection

// The host's client connections: each client's entry, and the connection behind each transport.
class ConnectionManager {
  private val clients = ClientEntries()
  private val connections = HashMap<TransportConnection, ClientConnection>()

  fun clients(): ClientEntries = clients

  /**
   * Throws for any transport that has no recorded connection.
   */
  fun connectionFor(transport: TransportConnection): ClientConnection = connections.getValue(transport)
}

class ClientEntries {
  private val entries = HashMap<ClientId, ClientEntry>()

  fun forClient(clientId: ClientId): ClientEntry = entries.getValue(clientId)
}

class ClientEntry(private val channel: ClientChannel) {
  fun channel(): ClientChannel = channel
}

class ClientChannel(private val handle: ConnectionHandle) {
  fun handle(): ConnectionHandle = handle
}

class ClientConnection(private val anonymizedInstallId: String) {
  fun anonymizedInstallId(): String = anonymizedInstallId
}
