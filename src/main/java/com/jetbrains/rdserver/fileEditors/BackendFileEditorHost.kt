package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.fileEditor.FileEditor
import com.jetbrains.rd.ide.model.RdFileEditorId
import java.util.concurrent.ConcurrentHashMap

// The backend editors of a client's frontend editors, by the frontend's editor id (per-client project service).
class BackendFileEditorHost {
  val editors: MutableMap<RdFileEditorId, FileEditor> = ConcurrentHashMap()

  /**
   * Null when no backend editor is registered under the frontend's id.
   */
  fun getEditor(id: RdFileEditorId): FileEditor? = editors[id]

  companion object {
    /**
     * One instance per client project session.
     */
    fun getInstance(session: ClientProjectSession): BackendFileEditorHost = session.getService(BackendFileEditorHost::class.java)
  }
}
