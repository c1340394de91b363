// Stand-in for the host platform's PatchEngineDocumentSynchronizer: keeps a document in step with a client's copy,
// which the protocol knows by its document id (called members only).
package com.jetbrains.rd.ide.document

import com.intellij.openapi.editor.Document
import com.jetbrains.rd.ide.model.RdDocumentId

class PatchEngineDocumentSynchronizer(val document: Document, val documentId: RdDocumentId) {
  fun sendInitialTextChange() {}
}
