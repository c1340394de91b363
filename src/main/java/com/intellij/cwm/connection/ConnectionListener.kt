package com.intellij.cwm.connection

import com.jetbrains.codeWithMe.model.ConnectionResponse
import com.jetbrains.codeWithMe.model.ParticipantInfo

// Told of a connection attempt's progress: the host's response and the two participants once they are known.
interface ConnectionListener {
  fun onResponse(response: ConnectionResponse)

  /**
   * Either participant may be null while it is not yet known.
   */
  fun onPeersChanged(localUser: ParticipantInfo?, remoteUser: ParticipantInfo?)
}
