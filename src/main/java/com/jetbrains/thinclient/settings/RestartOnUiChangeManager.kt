/*
 * Keeps one application-wide flag saying whether a restart dialog should be shown. Callers read it
 * with getShowRestartDialogOption and change it with setShowRestartDialog, and reach the app-level
 * service through getInstance.
 */
package com.jetbrains.thinclient.settings

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.util.application
import com.jetbrains.rd.platform.util.idea.LifetimedService

@Service(Service.Level.APP)
class RestartOnUiChangeManager : LifetimedService() {

  /**
   * Starts as true and lives only in this instance's memory; this class does not persist it.
   */
  private var showRestartDialog: Boolean = true

  fun getShowRestartDialogOption(): Boolean = showRestartDialog

  fun setShowRestartDialog(shouldRestart: Boolean) {
    showRestartDialog = shouldRestart
  }

  companion object {
    fun getInstance(): RestartOnUiChangeManager = application.service<RestartOnUiChangeManager>()
  }
}
