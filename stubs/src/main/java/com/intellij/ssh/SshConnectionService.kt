// Stand-in for the host platform's SshConnectionService (called members only): no SSH agent is reachable here.
package com.intellij.ssh

import com.intellij.openapi.components.service
import com.intellij.openapi.util.Pair
import com.jcraft.jsch.agentproxy.Connector
import java.util.function.Supplier

class SshConnectionService {
  fun getAgentProxyConnectorFactory(): Supplier<Pair<Connector, String>?> = Supplier { null }

  companion object {
    @JvmStatic
    fun getInstance(): SshConnectionService = service()
  }
}
