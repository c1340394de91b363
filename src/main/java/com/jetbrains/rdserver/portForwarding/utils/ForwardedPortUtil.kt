package com.jetbrains.rdserver.portForwarding.utils

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort

// Sorts forwarded ports; every port counts as a user's.
object ForwardedPortUtil {
  /**
   * The port is not inspected. The answer is false for any input.
   */
  fun isNonUserTcpPort(port: ForwardedPort): Boolean = false
}
