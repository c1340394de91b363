/*
 * Shows quick documentation in the leader's session and mirrors it to every following client
 * session. Each popup gets a numeric id from a shared counter, and the local popup and all remote
 * follower sessions use that same id. A remote follower is reached only through its selected text
 * editor, and only when that editor shows the same backend document. Closing the local popup
 * closes the follower sessions with the same id. Following a link in the popup reuses the last
 * local id so followers stay in step.
 */
package com.intellij.cwm.plugin.following.quickDoc

import com.intellij.codeInsight.documentation.DocumentationComponent
import com.intellij.codeInsight.documentation.DocumentationManager
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.cwm.plugin.following.ClientFollowMeManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.currentSession
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.ClientFileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ActionCallback
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.ui.popup.PopupUpdateProcessor
import com.jetbrains.rdserver.document.BackendDocumentHost
import com.jetbrains.rdserver.editors.BackendEditorHost

import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger

/**
 * Callback that forEachFollower runs once for each follower session.
 */
private typealias QuickDocTask = (ClientProjectSession) -> Unit

/**
 * Dispatches QuickDoc to followers, using backend editor/document model.
 */
class BackendDocumentationManager(project: Project) : DocumentationManager(project) {
    /**
     * incrementAndGet makes the first id 1, so a currentSessionId of 0 means no popup has been
     * shown locally yet.
     */
    private val idCounter = AtomicInteger(0)
    /**
     * Id of the popup most recently shown in a local session; cancelAndFetchDocInfoByLink sends it
     * to followers so their remote doc sessions keep matching ids.
     */
    private var currentSessionId = 0

    override fun cancelAndFetchDocInfoByLink(
        component: DocumentationComponent,
        provider: DocumentationCollector
    ): ActionCallback {
        // The element comes from getElement(false); if it is null, followers get nothing, but
        // super still handles the link.
        provider.getElement(false)?.let { element ->
            for (session in ClientFollowMeManager.getInstance(project.currentSession).getFollowerSessions()) {
                showJavaDocInfoFor(session, element, currentSessionId)
            }
        }
        return super.cancelAndFetchDocInfoByLink(component, provider)
    }

    override fun doShowJavaDocInfo(
        elementFuture: CompletableFuture<out PsiElement?>,
        requestFocus: Boolean,
        updateProcessor: PopupUpdateProcessor,
        originalElement: PsiElement?,
        closeCallback: Runnable?,
        documentation: String?,
        useStoredPopupSize: Boolean,
        onAutoUpdate: Boolean
    ) {
        // Without an editor or a file for the original element, neither the leader nor any
        // follower gets a popup.
        val editor = editor ?: return
        val file = originalElement?.containingFile ?: return
        // One fresh id is shared by the leader and all followers, so closing one copy can close
        // the others.
        val sessionId = idCounter.incrementAndGet()
        // This runs as the local popup's close callback: the caller's callback first, then
        // closeDocInfo with this id for each follower.
        val closeAllFollowers = Runnable {
            closeCallback?.run()
            forEachFollower { session ->
                closeDocInfo(session, sessionId)
            }
        }

        showDocInfo(
            elementFuture,
            requestFocus,
            updateProcessor,
            originalElement,
            documentation,
            useStoredPopupSize,
            onAutoUpdate,
            project.currentSession,
            editor,
            file,
            sessionId,
            closeAllFollowers
        )

        forEachFollower { session ->
            val clientEditor = if (session.isLocal) null else findMatchingClientEditor(session, editor.document)
            showDocInfo(
                elementFuture,
                requestFocus,
                updateProcessor,
                originalElement,
                documentation,
                useStoredPopupSize,
                onAutoUpdate,
                session,
                clientEditor,
                file,
                sessionId,
                closeAllFollowers
            )
        }
    }

    /**
     * The follower list is read again on each call, so closing reaches the followers present at
     * close time, not at open time.
     */
    private fun forEachFollower(action: QuickDocTask) {
        ClientFollowMeManager.getInstance(project.currentSession).getFollowerSessions().forEach(action)
    }

    fun closeDocInfo(session: ClientProjectSession, sessionId: Int) {
        // A local hint is cancelled only if it is visible; the id is not checked in this branch.
        if (session.isLocal) {
            docInfoHint?.takeIf { it.isVisible }?.cancel()
        } else {
            BackendQuickDocHost.getInstance(session).closeDocSession(sessionId)
        }
    }

    fun showJavaDocInfoFor(session: ClientProjectSession, targetElement: PsiElement, sessionId: Int) {
        if (session.isLocal) {
            currentSessionId = sessionId

            // Focus is requested only when the backend editor has no active completion lookup.
            val requestFocus = LookupManager.getActiveLookup(editor) == null
            showJavaDocInfo(targetElement, null, requestFocus, null)
        } else {
            val backendEditor = editor ?: return
            val backendDocument = backendEditor.document ?: return
            val backendFile = targetElement.containingFile ?: return
            // A remote follower gets nothing unless its selected editor shows the same document.
            val clientEditor = findMatchingClientEditor(session, backendDocument)
            clientEditor ?: return
            BackendQuickDocHost.getInstance(session)
                .fetchDocumentation(clientEditor, backendFile, targetElement, null, sessionId)
        }
    }

    private fun findMatchingClientEditor(session: ClientProjectSession, document: Document): Editor? {
        // A document with no synchronizer for this app session has no id, so no editor can match.
        val backendDocId =
            BackendDocumentHost.getInstance(session.appSession).tryGetSynchronizer(document)?.documentId
            ?: return null
        // A session without this service throws IllegalStateException whose message is the
        // session's text.
        val fileEditorManager = session.getService(ClientFileEditorManager::class.java) ?: error("$session")
        // Only the selected text editor is checked: with backend document id 7, it is returned
        // only if its text control's document id is also 7; otherwise, or with no text control,
        // the result is null.
        return fileEditorManager.selectedTextEditor?.let { editor ->
            val editorDocId = BackendEditorHost.textControlIdForSession(editor, session.appSession)
                ?.documentId
            editor.takeIf { backendDocId == editorDocId }
        }
    }

    private fun showDocInfo(
        elementFuture: CompletableFuture<out PsiElement?>,
        requestFocus: Boolean,
        updateProcessor: PopupUpdateProcessor,
        originalElement: PsiElement?,
        documentation: String?,
        useStoredPopupSize: Boolean,
        onAutoUpdate: Boolean,
        session: ClientProjectSession,
        clientEditor: Editor?,
        psiFile: PsiFile,
        sessionId: Int,
        closeAllFollowers: Runnable?
    ) {
        if (session.isLocal) {
            // The id is stored before super runs so a later link click uses it.
            currentSessionId = sessionId
            super.doShowJavaDocInfo(
                elementFuture,
                requestFocus,
                updateProcessor,
                originalElement,
                closeAllFollowers,
                documentation,
                useStoredPopupSize,
                onAutoUpdate
            )
        } else {
            // Remote sessions receive only the editor, file and id; focus, update processor and
            // popup-size options are not forwarded.
            if (clientEditor == null) return
            BackendQuickDocHost.getInstance(session)
                .fetchDocumentation(clientEditor, psiFile, sessionId)
        }
    }
}
