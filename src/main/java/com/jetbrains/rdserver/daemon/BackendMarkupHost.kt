package com.jetbrains.rdserver.daemon

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

// The markup sent to a client for documents and editors (per-client application service): the contributor of each,
// if it has one (none is kept).
class BackendMarkupHost {
  /**
   * Always null, so callers that skip on null recover no document markup.
   */
  fun getContributor(document: Document, project: Project): BackendMarkupModelContributor? = null

  fun getContributor(editor: Editor): BackendEditorMarkupModelContributor? = null

  companion object {
    /**
     * One instance per client app session, taken from that session's services.
     */
    fun getInstance(session: ClientAppSession): BackendMarkupHost = session.getService(BackendMarkupHost::class.java)
  }
}

interface BackendMarkupModelContributor {
  fun recoverMarkupState()
}

interface BackendEditorMarkupModelContributor {
  fun recoverMarkupState()
}
