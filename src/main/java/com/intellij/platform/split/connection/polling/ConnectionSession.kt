package com.intellij.platform.split.connection.polling

import com.intellij.platform.split.connection.kinds.ConnectionState
import com.intellij.platform.split.connection.kinds.None
import com.jetbrains.rd.util.reactive.Property

/** A connection session and its current state. */
internal class ConnectionSession {
  /**
   * Starts at None until a state is set.
   */
  val connected: Property<ConnectionState> = Property(None)
}
