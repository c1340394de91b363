/*
 * Runs as a project startup activity and, in a guest frontend process, registers the Code With Me
 * tool window from the shared factory's task.
 */
package com.intellij.cwm.frontend.toolwindow

import com.intellij.cwm.plugin.common.toolWindow.CodeWithMeToolWindowFactory
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.platform.frontend.split.FrontendProcessInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ThinClientCodeWithMeToolWindowStartupActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    // Only guest clients get the Code With Me tool window, registered hidden
    if (FrontendProcessInfo.isGuest) {
      withContext(Dispatchers.EDT) {
        // The hide call acts on the tool window returned by registration, so it starts hidden
        // until something else shows it.
        ToolWindowManager.getInstance(project).registerToolWindow(CodeWithMeToolWindowFactory.toolWindowTask).hide()
      }
    }
  }
}
