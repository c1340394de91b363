package com.intellij.platform.split.connection.impl.handles

import com.intellij.platform.split.connection.impl.ConnectionHandle
import com.intellij.platform.split.connection.impl.transport.core.TransportConnection
import kotlinx.coroutines.flow.StateFlow

// A connection handle that knows about its transport, such as the identity of the peer it carries.
class ConnectionHandleWithTransport(transport: TransportConnection?, state: StateFlow<Any>, private val transportInfo: TransportInfo?) :
  ConnectionHandle(transport, state) {
  /**
   * This is independent of transport(): either one may be null while the other is not.
   */
  fun transportInfo(): TransportInfo? = transportInfo
}

class TransportInfo(private val identity: Any?) {
  fun identity(): Any? = identity
}
