package com.intellij.cwm.client.rest

// Where a client reaches the session service, and how it signs in: with client credentials, or with a token.
open class ClientConfig(private val serverUrl: String) {
  /**
   * Parsed into a java.net.URI on every request, so it must be valid URI syntax.
   */
  fun serverUrl(): String = serverUrl
}

/**
 * The id and secret travel in the body of the connect, disconnect and refresh calls.
 */
class CredentialConfig(serverUrl: String, private val clientId: String, private val clientSecret: String) : ClientConfig(serverUrl) {
  fun clientId(): String = clientId

  fun clientSecret(): String = clientSecret
}

/**
 * Carries no credentials, so the credential fields of request bodies stay null.
 */
class TokenConfig(serverUrl: String) : ClientConfig(serverUrl)
