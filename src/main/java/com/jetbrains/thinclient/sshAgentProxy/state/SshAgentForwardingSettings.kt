/*
 * Application-wide state of SSH agent forwarding: forwarding starts off, and there is no
 * remembered dialog state or session parameters until they are set.
 */
package com.jetbrains.thinclient.sshAgentProxy.state

import com.intellij.openapi.components.service
import com.jetbrains.thinclient.sshAgentProxy.ConnectionParams
import com.jetbrains.thinclient.sshAgentProxy.ForwardingType
import com.jetbrains.thinclient.sshAgentProxy.ProvideAccessType

class AuthDialogState {
  /**
   * A new dialog offers access for this request only, using the system agent with no key paths and
   * an empty resolved path.
   */
  var accessType: ProvideAccessType = ProvideAccessType.AllowForThisRequest
  var connectionParams: ConnectionParams = ConnectionParams(ForwardingType.SystemAgent, null, null, "")
}

class SshAgentForwardingSettings {
  var forwardingEnabled: Boolean = false
  var lastDialogAuthState: AuthDialogState? = null
  var currentSessionParams: ConnectionParams? = null

  companion object {
    fun getInstance(): SshAgentForwardingSettings = service()
  }
}
