package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.ViewableMap

// Protocol model of the session's active clients: the document each client is focused on, by the client's id.
class CwmActiveClientsModel {
  /**
   * One document per client id; setting a client's new document replaces its old entry.
   */
  val activeClients: ViewableMap<String, RdDocumentId> = ViewableMap()
}

val Solution.cwmActiveClientsModel: CwmActiveClientsModel get() = getOrCreateExtension(CwmActiveClientsModel::class) { CwmActiveClientsModel() }
