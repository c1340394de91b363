/*
 * Declares the session-service calls a client offers: reporting a guest's connect and disconnect,
 * forwarding a remote request or an operation and returning the reply, refreshing the session, and
 * trading a one-time token for a session token.
 */
package com.intellij.cwm.client.rest

import com.jetbrains.codeWithMe.model.ClientResponse
import com.jetbrains.codeWithMe.model.HttpResponse
import com.jetbrains.codeWithMe.model.OperationRequest
import com.jetbrains.codeWithMe.model.RemoteRequest
import com.jetbrains.codeWithMe.model.SessionToken
import com.jetbrains.codeWithMe.model.Transport

// The calls of the session service.
interface ClientApi {
  fun connect(transport: Transport, connectionClientId: String, connectedClientMoniker: String?, connectedUserSubject: String?)

  /**
   * The moniker and user subject may be null, while the reason and the client id are required.
   */
  fun disconnect(transport: Transport, connectionTimeMs: Long, disconnectReason: String, connectionClientId: String,
                 disconnectedClientMoniker: String?, disconnectedUserSubject: String?)

  fun sendRequest(request: RemoteRequest): HttpResponse

  fun sendOperation(request: OperationRequest): ClientResponse

  fun refreshSession()

  /**
   * Returns the SessionToken the service gives in exchange for oneTimeToken.
   */
  fun exchangeOneTimeToken(oneTimeToken: String): SessionToken
}
