/*
 * A STUN or TURN server address with an optional port. portNotNull falls back to 3478, and
 * toString drops a missing port, giving "stun:host".
 */
package com.intellij.platform.split.connection.network.quic

/** A STUN or TURN server: `stun:host[:port]` or `turn:host[:port]`. */
data class StunTurnUrl(val protocol: Protocol, val host: String, val port: Int? = null) {
  enum class Protocol { STUN, TURN }

  val portNotNull: Int get() = port ?: DEFAULT_PORT

  override fun toString(): String = "${protocol.name.lowercase()}:$host" + (port?.let { ":$it" } ?: "")

  companion object {
    const val DEFAULT_PORT: Int = 3478
  }
}
