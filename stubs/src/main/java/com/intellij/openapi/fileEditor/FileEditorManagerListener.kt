// Stand-in for the host platform's FileEditorManagerListener: told on the project's message bus when the selected
// file editor changes (under the id of the client whose editor it is).
package com.intellij.openapi.fileEditor

import com.intellij.util.messages.Topic

interface FileEditorManagerListener {
  fun selectionChanged(event: FileEditorManagerEvent) {}

  companion object {
    @JvmField
    val FILE_EDITOR_MANAGER: Topic<FileEditorManagerListener> = Topic("file editor events", FileEditorManagerListener::class.java)
  }
}

class FileEditorManagerEvent(val newEditor: FileEditor?)
