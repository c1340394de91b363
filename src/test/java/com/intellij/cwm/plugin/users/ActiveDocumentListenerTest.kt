/*
 * Opens a remote session on a temporary project and registers a synchronizer for one document. It
 * then publishes editor selection changes under the session's client id. Selecting the
 * synchronised document maps that client id to the document's id in the session's active clients
 * model. Selecting a document without a synchronizer removes the entry and leaves the map empty.
 */
package com.intellij.cwm.plugin.users

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.document.PatchEngineDocumentSynchronizer
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.cwmActiveClientsModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.document.BackendDocumentHost
import com.jetbrains.rdserver.openRemoteSession
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class ActiveDocumentListenerTest {
  @Test
  fun `the document a client selects is published to the remote sessions while it is synchronised`(@TempDir dir: Path) {
    val lifetime = LifetimeDefinition()
    val project = Project(dir.toString())
    val session = openRemoteSession(lifetime, project)
    val shared = DocumentImpl("shared", false)
    // Only documents with a synchronizer in the backend host have an id to publish; the id given
    // here is the one the first assertion expects.
    BackendDocumentHost.getInstance(session.appSession).synchronizers[shared] = PatchEngineDocumentSynchronizer(shared, RdDocumentId(7))
    val activeClients = session.protocolModel.cwmActiveClientsModel.activeClients

    select(project, session.clientId, shared)
    assertEquals(mapOf(session.clientId.value to RdDocumentId(7)), activeClients.toMap())
    // A new unsynchronised document drops the client's earlier entry instead of keeping the
    // previously selected document.
    select(project, session.clientId, DocumentImpl("not shared", false))
    assertEquals(emptyMap<String, RdDocumentId>(), activeClients.toMap())
    lifetime.terminate()
  }

  // As the host does when the client's selected editor changes: the project's listeners are told under its id.
  private fun select(project: Project, clientId: ClientId, document: Document) = ClientId.withClientId(clientId) {
    // The event carries only this text editor, whose editor returns the given document.
    val editor = TextEditor { Editor { document } }
    project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).selectionChanged(FileEditorManagerEvent(editor))
  }
}
