package com.intellij.cwm.plugin.telephony

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.ui.ExperimentalUI

/**
 * Runs on the frontend in remote development, so its update decides visibility from client-side
 * state only.
 */
class HostCodeWithMeCallMainGroup : DefaultActionGroup(), ActionRemoteBehaviorSpecification.Frontend {
  /**
   * Update runs on a background thread, so the backend names lookup does not block the UI thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT


  override fun update(e: AnActionEvent) {
    val names = BackendTelephonyManager.names()
    var newUI = ExperimentalUI.isNewUI()
    // Without names from the backend there is no call to show
    if (names == null) {
      newUI = false
    }
    // Enabled and visible together: the group shows with the new UI and names.
    e.presentation.setEnabledAndVisible(newUI)
  }
}
