package com.intellij.platform.split.connection.impl

import com.intellij.platform.split.connection.impl.transport.core.TransportConnection
import kotlinx.coroutines.flow.StateFlow

// One end of a split connection: its transport, once there is one, and its state.
open class ConnectionHandle(private val transport: TransportConnection?, private val state: StateFlow<Any>) {
  /**
   * Null while the connection has no transport, so callers must check it before use.
   */
  fun transport(): TransportConnection? = transport

  fun state(): StateFlow<Any> = state
}

// The state of a connection whose transport is not known.
object UnknownTransport
