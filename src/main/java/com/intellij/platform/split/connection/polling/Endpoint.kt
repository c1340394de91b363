package com.intellij.platform.split.connection.polling

import com.intellij.platform.split.connection.kinds.ConnectionState
import com.intellij.platform.split.connection.kinds.ObservableProperty
import java.nio.channels.ByteChannel

/** One end of a connection: its bytes, and its observable state. */
internal interface Endpoint : Named {
  val connected: ObservableProperty
  val byteChannel: ByteChannel
}

/**
 * prev is null for the first state seen.
 */
internal fun describeTransition(prev: ConnectionState?, next: ConnectionState): String = "$prev -> $next"
