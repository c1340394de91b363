/*
 * Holds one client's record as an immutable, serializable value: identity, name, connection status
 * and two required addresses, with every other field optional and defaulting to null, or false for
 * enabled.
 */
package com.jetbrains.codeWithMe.config

import kotlinx.serialization.Serializable

/**
 * Decoding fails without clientId, clientName, status, primaryAddress and secondaryAddress, while
 * defaulted fields may be absent from input.
 */
@Serializable
data class ClientInfo(
  val clientId: String,
  val clientName: String,
  val status: ConnectionStatus,
  val token: String? = null,
  val displayName: String? = null,
  val primaryAddress: Artifact,
  val secondaryAddress: Artifact,
  val enabled: Boolean = false,
  val addresses: List<Artifact>? = null,
  val fallbackAddress: Artifact? = null,
  val settings : AgentSpec? = null,
  val capabilities: Set<Capability>? = null,
  val active: Boolean? = null,
  val description: String? = null,
  val properties: Map<String, String>? = null,
  val comment: String? = null,
  val verified: Boolean? = null
) {
  /**
   * Gives ClientInfo.serializer() a home and lets extension members be attached to
   * ClientInfo.Companion.
   */
  companion object
}
