package com.jetbrains.rdserver.document

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.document.PatchEngineDocumentSynchronizer
import com.jetbrains.rd.ide.model.RdDocumentId

// The synchroniser of the document the client knows by this id, if its session keeps one.
fun RdDocumentId.toSynchronizerOrNull(session: ClientAppSession): PatchEngineDocumentSynchronizer? =
  BackendDocumentHost.getInstance(session).synchronizers.values.firstOrNull { it.documentId == this }
