// Stand-in for the host platform's file opening: opening a file at a line is recorded in FileEditorManager.opened
// and printed as one line; no editor is built.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList

class OpenFileDescriptor(val project: Project, val file: VirtualFile, val line: Int) {
  fun navigate(requestFocus: Boolean) {
    FileEditorManager.getInstance(project).openTextEditor(this, requestFocus)
  }
}

class FileEditorManager(private val project: Project) {
  val opened: MutableList<OpenFileDescriptor> = CopyOnWriteArrayList()

  /**
   * The platform's returns the editor; this returns nothing.
   */
  fun openTextEditor(descriptor: OpenFileDescriptor, focusEditor: Boolean) {
    opened += descriptor
    println("Opened ${descriptor.file.path} at line ${descriptor.line + 1} in project ${project.name}")
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): FileEditorManager = project.getService(FileEditorManager::class.java)
  }
}
