package com.jetbrains.rdserver.portForwarding.internal.configuration

import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType

// A client's TCP forwarding of a port, to the host (direct) or from it (reversed), and the port it asks for.
class PerClientTcpForwardingAttributes(val preferredPortNumber: Int)

/**
 * The type is always DIRECT, matching PerClientDirect. preferredPortNumber is not range-checked
 * here.
 */
class PerClientTcpForwardingConfigurationImpl(val attributes: PerClientTcpForwardingAttributes) :
  PortConfiguration.PerClientDirect, PortConfiguration.TcpForwarding {
  override val type: PortDirectionType get() = PortDirectionType.DIRECT
}

/**
 * The type is always REVERSED, matching PerClientReversed.
 */
class PerClientTcpReversedForwardingConfigurationImpl(val attributes: PerClientTcpForwardingAttributes) :
  PortConfiguration.PerClientReversed, PortConfiguration.TcpForwarding {
  override val type: PortDirectionType get() = PortDirectionType.REVERSED
}
