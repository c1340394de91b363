package com.jetbrains.rdserver.actions.timestamps

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBar

// The status bar of a client's frontend, as backend actions see it: the project and the client's editor.
internal class BackendMockStatusBar(private val project: Project, private val editor: FileEditor?) : StatusBar {
  override fun getProject(): Project = project

  /**
   * Null when no editor was given.
   */
  override fun getCurrentEditor(): FileEditor? = editor
}
