/*
 * Describes a client's wire in the registry. An entry wraps a WireInfo, which pairs the wire's
 * context with its protocol's lifetime. The context gives the ids, session data, buffer size and
 * connection state, and lets the wire be disconnected.
 */
package com.intellij.platform.split.connection.registry

import com.intellij.codeWithMe.ClientId
import com.intellij.platform.split.connection.coroutines.ConnectionContext
import com.intellij.platform.split.connection.kinds.ConnectionState
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView

/** A client's wire as the storage keeps it: what it connects, and when it connected. */
internal class WireEntry(val info: WireInfo) {
  /**
   * Stays null until a connect time is recorded.
   */
  var connectTime: Long? = null
  /**
   * Null when no timeout callback is set.
   */
  var onTimeOut: (() -> Unit)? = null
}

internal class WireInfo(val context: WireContext, val protocol: WireProtocol)

internal interface WireProtocol {
  val lifetime: Lifetime
}

internal interface WireContext {
  val id: String
  val name: String
  val clientId: ClientId
  val sessionData: ConnectionContext?
  val bufferSize: Long
  val connected: IPropertyView<Boolean>

  fun stateProperty(): IPropertyView<ConnectionState>

  fun disconnect()
}
