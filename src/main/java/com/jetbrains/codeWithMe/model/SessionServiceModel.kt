/*
 * Defines records for the session service: connection, fallback and disconnection data with
 * credentials, transport and identities. A mapper hands out the default Json instance.
 */
package com.jetbrains.codeWithMe.model

import kotlinx.serialization.json.Json

// The session service's request and response types.
class Transport(val name: String)

class ClientIdentity(val value: String)

class Credentials(val clientId: String?, val clientSecret: String?)

/**
 * clientId and clientSecret may be null, while transport and connectionClientId must be given.
 */
class ConnectionInfo(val clientId: String?, val clientSecret: String?, val transport: Transport, val connectionClientId: String,
                     val clientIdentity: ClientIdentity?, val userIdentity: ClientIdentity?)

class ConnectionFallbackInfo(val transport: Transport, val connectionClientId: String)

/**
 * Adds the connection time in milliseconds and a reason text to the same fields a connection
 * record has.
 */
class DisconnectionInfo(val clientId: String?, val clientSecret: String?, val transport: Transport, val connectionTimeMs: Long,
                        val disconnectReason: String, val connectionClientId: String, val clientIdentity: ClientIdentity?,
                        val userIdentity: ClientIdentity?)

class DisconnectRequestInfo(val transport: Transport, val connectionTimeMs: Long, val disconnectReason: String, val connectionClientId: String)

class RemoteRequest

class HttpResponse

class OperationRequest

class ClientResponse

class SessionToken

object ObjectMapperProvider {
  /**
   * Returns the library's default Json configuration, the same object on every call.
   */
  fun mapper(): Json = Json
}
