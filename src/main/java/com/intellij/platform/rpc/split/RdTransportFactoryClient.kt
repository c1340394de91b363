package com.intellij.platform.rpc.split

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol

internal open class RdTransportFactoryClient {
  companion object {
    // Hands out the already established protocol through a suspend provider
    fun client(protocol: Protocol): suspend () -> IProtocol = { protocol }
  }
}
