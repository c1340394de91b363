package com.intellij.platform.split.connection.impl.transport.core

import com.intellij.platform.split.connection.TransportType

// A transport a split connection runs over.
class TransportConnection(private val transportType: TransportType) {
  /**
   * The type given at construction; it never changes.
   */
  fun transportType(): TransportType = transportType
}
