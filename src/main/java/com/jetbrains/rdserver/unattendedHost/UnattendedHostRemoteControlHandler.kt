package com.jetbrains.rdserver.unattendedHost

// The flags a remote control of this host starts it with; null when it is not started under remote control.
object UnattendedHostRemoteControlHandler {
  /**
   * Always null here, so startup always takes the path without control flags.
   */
  fun controlFlags(): Any? = null
}
