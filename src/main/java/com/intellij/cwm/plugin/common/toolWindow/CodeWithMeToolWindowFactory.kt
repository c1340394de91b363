package com.intellij.cwm.plugin.common.toolWindow

import com.intellij.openapi.wm.RegisterToolWindowTask

// The program's tool window of the shared session.
class CodeWithMeToolWindowFactory {
  companion object {
    const val ID: String = "Session"

    /**
     * Built once, under ID, when the companion object is first loaded.
     */
    val toolWindowTask: RegisterToolWindowTask = RegisterToolWindowTask(ID)
  }
}
