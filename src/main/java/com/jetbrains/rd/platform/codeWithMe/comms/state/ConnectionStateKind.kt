package com.jetbrains.rd.platform.codeWithMe.comms.state

import com.intellij.platform.split.connection.ConnectionDeclineReason

// The states of a connection that its handler reacts to.
sealed class ConnectionStateKind {
  /**
   * Sealed, so a when over these two states needs no else branch.
   */
  class Declined(val reason: ConnectionDeclineReason) : ConnectionStateKind()

  class Terminated(val exitCode: Int, val message: String?) : ConnectionStateKind()
}
