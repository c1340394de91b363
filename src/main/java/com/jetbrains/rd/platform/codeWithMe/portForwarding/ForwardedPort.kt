package com.jetbrains.rd.platform.codeWithMe.portForwarding

// A port forwarded between the host and a client: how it is forwarded and the port it forwards to.
interface ForwardedPort {
  val configuration: PortConfiguration
  val targetPortNumber: Int
  val counterpartPortNumber: Int?
}

// How a port is forwarded; a configuration of a kind below is marked by it.
interface PortConfiguration {
  interface PerClientReversed : PortConfiguration

  interface UrlExposure : PortConfiguration {
    val exposedUrl: String
  }

  interface Global : PortConfiguration

  interface PerClientDirect : PortConfiguration

  interface TcpForwarding : PortConfiguration {
    val type: PortDirectionType
  }
}

enum class PortDirectionType { DIRECT, REVERSED }

/**
 * These checks go by marker interface, so a configuration that implements several kinds passes
 * each matching check.
 */
fun isPerClientReversedForwardedPort(configuration: PortConfiguration): Boolean =
  configuration is PortConfiguration.PerClientReversed

fun isExposedPort(configuration: PortConfiguration): Boolean = configuration is PortConfiguration.UrlExposure

fun isGlobalForwardedPort(configuration: PortConfiguration): Boolean = configuration is PortConfiguration.Global

fun isPerClientDirectForwardedPort(configuration: PortConfiguration): Boolean =
  configuration is PortConfiguration.PerClientDirect
