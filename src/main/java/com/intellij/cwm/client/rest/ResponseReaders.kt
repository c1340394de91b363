/*
 * Defines one reader type per kind of session-service reply. Each subclass only passes the Json
 * mapper it is given to ResponseReader and adds no behaviour, so choosing a reader picks a type,
 * not a parsing rule.
 */
package com.intellij.cwm.client.rest

import kotlinx.serialization.json.Json

// Reads a response of the session service with the given mapper.
open class ResponseReader(val mapper: Json)

class ConnectResponseReader(mapper: Json) : ResponseReader(mapper)

class ConnectFallbackResponseReader(mapper: Json) : ResponseReader(mapper)

class DisconnectResponseReader(mapper: Json) : ResponseReader(mapper)

class DisconnectFallbackResponseReader(mapper: Json) : ResponseReader(mapper)

class HttpResponseReader(mapper: Json) : ResponseReader(mapper)

class ClientResponseReader(mapper: Json) : ResponseReader(mapper)

class RefreshResponseReader(mapper: Json) : ResponseReader(mapper)

class SessionTokenResponseReader(mapper: Json) : ResponseReader(mapper)

class GenericResponseReader(mapper: Json) : ResponseReader(mapper)
