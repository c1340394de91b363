package com.intellij.cwm.plugin.following.quickDoc

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

// Quick documentation in a guest's editor (per-client project service): the documentation of an element, or of the
// one at the caret, shown under a doc-session id, and withdrawn by that id.
class BackendQuickDocHost {
  /**
   * The bodies are empty, so nothing is fetched or shown, and closing an unknown id does nothing.
   */
  fun fetchDocumentation(editor: Editor, file: PsiFile, element: PsiElement, originalElement: Any?, docSessionId: Int) {}

  fun fetchDocumentation(editor: Editor, file: PsiFile, docSessionId: Int) {}

  fun closeDocSession(docSessionId: Int) {}

  companion object {
    /**
     * One instance per client session, taken from that session's services.
     */
    fun getInstance(session: ClientProjectSession): BackendQuickDocHost = session.getService(BackendQuickDocHost::class.java)
  }
}
