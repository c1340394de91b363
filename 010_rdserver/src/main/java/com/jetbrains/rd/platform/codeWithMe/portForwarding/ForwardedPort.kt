package com.jetbrains.rd.platform.codeWithMe.portForwarding

// A port forwarded between the host and a client: how it is forwarded and the port it forwards to.
interface ForwardedPort {
  val configuration: PortConfiguration
  val targetPortNumber: Int
}

// How a port is forwarded; a configuration of a kind below is marked by it.
interface PortConfiguration {
  interface PerClientReversed : PortConfiguration

  interface Exposed : PortConfiguration
}

fun isPerClientReversedForwardedPort(configuration: PortConfiguration): Boolean =
  configuration is PortConfiguration.PerClientReversed

fun isExposedPort(configuration: PortConfiguration): Boolean = configuration is PortConfiguration.Exposed
