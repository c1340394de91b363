/*
 * Turns the guest's transport name into a Transport and passes each event straight to the
 * ClientApi. The anonymized install id becomes the connection client id.
 */
package com.intellij.cwm.impl.remote

import com.intellij.cwm.client.rest.ClientApi
import com.jetbrains.codeWithMe.model.Transport

// Reports a guest's connection and disconnection to the session service.
class GuestHandler(private val client: ClientApi) {
  /**
   * Returns what client.connect returns, and any exception from the client reaches the caller.
   */
  fun onClientConnected(transport: String, clientAnonymizedInstallId: String, connectedClientMoniker: String?, connectedUserSubject: String?) =
    client.connect(Transport(transport), clientAnonymizedInstallId, connectedClientMoniker, connectedUserSubject)

  /**
   * The arguments keep the order of ClientApi.disconnect, with the transport first and the
   * nullable moniker and subject last.
   */
  fun onClientDisconnected(transport: String, connectionTimeMs: Long, disconnectReason: String, clientAnonymizedInstallId: String,
                           disconnectedClientMoniker: String?, disconnectedUserSubject: String?) =
    client.disconnect(Transport(transport), connectionTimeMs, disconnectReason, clientAnonymizedInstallId, disconnectedClientMoniker,
                      disconnectedUserSubject)
}
