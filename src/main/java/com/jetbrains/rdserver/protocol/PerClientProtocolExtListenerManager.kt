package com.jetbrains.rdserver.protocol

import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl

// Hands a client's protocol messages to the listeners of its session once delivery starts.
class PerClientProtocolExtListenerManager {
  fun startDeliveringMessages(session: RemoteProjectSessionImpl, solution: Solution) {}
}
