/*
 * Describes requests to the session service. Each descriptor wraps a target URI and a body and
 * hands out the host, path, method, body, headers and key, which match the parameters of
 * BaseClient.execute. The subclasses only fix what type the body may have.
 */
package com.intellij.cwm.client.rest.requests

import com.jetbrains.codeWithMe.model.ConnectionFallbackInfo
import com.jetbrains.codeWithMe.model.ConnectionInfo
import com.jetbrains.codeWithMe.model.Credentials
import com.jetbrains.codeWithMe.model.DisconnectRequestInfo
import com.jetbrains.codeWithMe.model.DisconnectionInfo
import com.jetbrains.codeWithMe.model.OperationRequest
import com.jetbrains.codeWithMe.model.RemoteRequest
import java.net.URI

// A request to the session service at uri, carrying body.
open class RequestDescriptor(private val uri: URI, private val body: Any?) {
  /**
   * The host keeps the whole URI, path included.
   */
  fun host(): RequestHost = RequestHost(uri)

  /**
   * This is the URI's decoded path component, without query or fragment.
   */
  fun path(): String = uri.path

  /**
   * The function is final, so every descriptor and subclass is sent as POST.
   */
  fun method(): String = "POST"

  fun body(): Any? = body

  /**
   * Headers and key are final too, so every descriptor has no extra headers and a null key.
   */
  fun headers(): Map<String, String> = emptyMap()

  fun key(): String? = null
}

class RequestHost(private val address: URI) {
  fun address(): URI = address
}

class ConnectRequest(uri: URI, info: ConnectionInfo) : RequestDescriptor(uri, info)

class ConnectFallbackRequest(uri: URI, info: ConnectionFallbackInfo) : RequestDescriptor(uri, info)

class DisconnectRequest(uri: URI, info: DisconnectionInfo) : RequestDescriptor(uri, info)

class DisconnectFallbackRequest(uri: URI, info: DisconnectRequestInfo) : RequestDescriptor(uri, info)

class RefreshRequest(uri: URI, credentials: Credentials) : RequestDescriptor(uri, credentials)

/**
 * The body is the bare token string, not a wrapper object.
 */
class OneTimeTokenRequest(uri: URI, oneTimeToken: String) : RequestDescriptor(uri, oneTimeToken)

class RequestWrapper(uri: URI, request: RemoteRequest) : RequestDescriptor(uri, request)

class OperationWrapper(uri: URI, request: OperationRequest) : RequestDescriptor(uri, request)
