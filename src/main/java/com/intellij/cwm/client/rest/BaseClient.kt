package com.intellij.cwm.client.rest

import com.intellij.openapi.diagnostic.Logger
import java.net.URI
import kotlin.reflect.KClass

// The base of the session service's clients: the service's address, the session's key and the requests. There is
// no HTTP client: a request fails.
abstract class BaseClient(config: ClientConfig) {
  /**
   * The logger category is the runtime class, so each subclass logs under its own name.
   */
  protected val logHolder: LogHolder = LogHolder(Logger.getInstance(javaClass))

  /**
   * Resolved again on every call; each request builds its descriptor from the returned URI.
   */
  abstract fun getUri(): URI

  /**
   * Not open, so every client built on this class runs without a session key and relies on its
   * config alone.
   */
  fun sessionKey(): String? = null

  /**
   * Always throws UnsupportedOperationException naming the method, address and path; no response
   * or status code is returned.
   */
  fun <T : Any> execute(address: URI, path: String, method: String, body: Any?, headers: Map<String, String>, reader: ResponseReader,
                        type: KClass<T>, key: String?): Pair<T, Int> =
    throw UnsupportedOperationException("No HTTP client: $method $address$path")
}

class LogHolder(private val logger: Logger) {
  fun logger(): Logger = logger
}

// The service's answer that a request was not found (404) for a client that has no session yet.
class ServerException(message: String, cause: Throwable) : Exception(message, cause)

/**
 * Response type for calls whose answer is not used: callers read the pair's first value and drop
 * it.
 */
class AuthResult
