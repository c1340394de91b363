package com.jetbrains.thinclient.sshAgentProxy.ui

import com.jetbrains.codeWithMe.model.SshRequesterProcessInfo
import com.jetbrains.thinclient.sshAgentProxy.state.AuthDialogState
import kotlinx.coroutines.CoroutineScope

// Asks the user whether the backend may use the SSH agent.
class SshAuthRequestDialog(private val scope: CoroutineScope, private val state: AuthDialogState,
                           private val requesterProcess: SshRequesterProcessInfo) {
  /**
   * Shows nothing and always returns 1. applyChangesToState leaves the state as it was.
   */
  fun show(): Int = 1

  fun applyChangesToState() {}
}
