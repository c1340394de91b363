package com.jetbrains.rdserver.portForwarding.utils

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort

// Sorts forwarded ports; in this copy every port is a user's.
object ForwardedPortUtil {
  fun isNonUserTcpPort(port: ForwardedPort): Boolean = false
}
