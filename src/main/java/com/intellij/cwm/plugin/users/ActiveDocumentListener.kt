package com.intellij.cwm.plugin.users

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.util.ui.update.MergingUpdateQueue

// Publishes the document a client's selected editor shows: the host calls it, under that client's id, when the
// selection changes; the updates of one client merge in the queue.
class ActiveDocumentListener : FileEditorManagerListener {
  /**
   * Updates merge by identity, which ServerNotifyUpdate sets to the client id. Within 300 ms only
   * a client's last selection is published.
   */
  private val queue = MergingUpdateQueue("ServerNotifyUpdate", 300, true, MergingUpdateQueue.ANY_COMPONENT)

  override fun selectionChanged(event: FileEditorManagerEvent) {
    // A selected non-text editor, or no editor, publishes nothing, and the client keeps its last
    // published document.
    val document = (event.newEditor as? TextEditor)?.editor?.document ?: return
    queue.queue(ServerNotifyUpdate(ClientId.current, document))
  }
}
