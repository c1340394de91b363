package com.jetbrains.rdserver.portForwarding

// The ports a forwarding may use.
object PortForwardingConfiguration {
  /**
   * Inclusive range: 0 and 65536 are rejected, while 1 and 65535 are accepted.
   */
  val validPortsRange: IntRange = 1..65535
}
