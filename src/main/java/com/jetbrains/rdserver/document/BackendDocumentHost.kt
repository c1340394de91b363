package com.jetbrains.rdserver.document

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Document
import com.jetbrains.rd.ide.document.PatchEngineDocumentSynchronizer
import java.util.concurrent.ConcurrentHashMap

// The documents kept in step with a client's frontend, each with its synchroniser (per-client application service).
class BackendDocumentHost {
  /**
   * A concurrent map, so lookups need no lock.
   */
  val synchronizers: MutableMap<Document, PatchEngineDocumentSynchronizer> = ConcurrentHashMap()

  fun tryGetSynchronizer(document: Document): PatchEngineDocumentSynchronizer? = synchronizers[document]

  companion object {
    /**
     * One instance per client app session, taken from that session's services.
     */
    fun getInstance(session: ClientAppSession): BackendDocumentHost = session.getService(BackendDocumentHost::class.java)
  }
}
