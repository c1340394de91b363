/*
 * Runs as a queued update that walks each remote client session and each of its project sessions,
 * writing to that project's active-clients map the id of the given document, keyed by the client
 * id's value.
 */
package com.intellij.cwm.plugin.users

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.editor.Document
import com.intellij.util.application
import com.intellij.util.ui.update.Update
import com.jetbrains.rd.ide.model.cwmActiveClientsModel
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.document.BackendDocumentHost

class ServerNotifyUpdate(private val clientId: ClientId, private val document: Document) : Update(clientId) {
 override fun run() {
   // Publishes the document this client is focused on to every remote session, or clears it when the document isn't synchronized
   ClientSessionsUtil.forEachSession(application, ClientKind.REMOTE) { clientAppSession ->
     clientAppSession.projectSessions.forEach { session ->
       val activeClients = session.protocolModel.cwmActiveClientsModel.activeClients
       // The synchronizer is looked up per client app session, so the same document may have an id
       // in one remote session and none in another.
       val documentSynchronizer = BackendDocumentHost.getInstance(clientAppSession).tryGetSynchronizer(document)
       if (documentSynchronizer != null) {
         activeClients[clientId.value] = documentSynchronizer.documentId
       } else {
         // Removing the entry stops the map from keeping an id for a document this client had open
         // earlier.
         activeClients.remove(clientId.value)
       }
     }
   }
 }
}
