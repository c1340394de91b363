package com.jetbrains.rd.platform.codeWithMe.portForwarding

// Forwards ports between the host and its clients: the ports forwarded now, by label or host port.
interface PortForwardingManager {
  fun isPortForwardingEnabled(): Boolean

  fun removePort(port: ForwardedPort): Boolean

  fun getPorts(label: String): List<ForwardedPort>

  fun getPorts(): List<ForwardedPort>

  fun getPorts(hostPortNumber: Int): List<ForwardedPort>
}

// What a port shows to a person.
interface PortPresentation

// The outcome of a request to forward a port.
sealed class PortForwardingResult {
  class Success(val port: ForwardedPort) : PortForwardingResult()

  sealed class Error(val message: String) : PortForwardingResult()

  /**
   * The message is built from the arguments, e.g. port 70000 and range 1..65535 give "Port 70000
   * is out of 1..65535".
   */
  class PortOutOfValidRange(portNumber: Int, validRange: IntRange) : Error("Port $portNumber is out of $validRange")

  class PortAlreadyForwarded(portNumber: Int) : Error("Port $portNumber is already forwarded")

  class CyclicForwardingError(portNumber: Int) : Error("Forwarding port $portNumber makes a cycle")

  class DeclinedByUsers(portNumber: Int) : Error("Forwarding port $portNumber is declined")
}

/**
 * Carries the port that was found already forwarded, along with the message.
 */
class PortAlreadyForwardedException(message: String, val port: ForwardedPort) : Exception(message)
