/*
 * Drives the backend's async action model as a frontend would: a guest session is opened on a
 * lifetime, actions go into the shared ActionManager, and the model's suspend calls are answered
 * for those ids. The first test covers a group's children, the filtering of an invisible child,
 * the group's own reordering, a presentation update and the conversion of a custom Swing
 * component. The second checks that timestamps sent with performAction reach the action as data. A
 * status bar timestamp yields the client's status bar, bound to a file editor looked up by id, and
 * a suggestion timestamp yields a port-forwarding suggestion. Terminating the lifetime after each
 * test closes the session.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBar
import com.jetbrains.codeWithMe.model.SuggestionTimestampModel
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.rd.ide.model.ActionComponentRequest
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.AsyncActionRearrangeRequest
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import com.jetbrains.rd.ide.model.PresentationModel
import com.jetbrains.rd.ide.model.RdFileEditorId
import com.jetbrains.rd.ide.model.StatusBarTimestampModel
import com.jetbrains.rd.ide.model.asyncActionModel
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingDataKeys
import com.jetbrains.rd.platform.codeWithMe.portForwarding.Suggestion
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.fileEditors.BackendFileEditorHost
import com.jetbrains.rdserver.openRemoteSession
import com.jetbrains.rdserver.portForwarding.utils.PortForwardingSessionUtils
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import java.util.UUID
import javax.swing.JComponent
import javax.swing.JLabel

class BackendAsyncActionHostTest {
  /**
   * JUnit 5 makes a new test instance for each method by default, so each test gets its own
   * lifetime and guest session.
   */
  private val lifetime = LifetimeDefinition()
  private val session = openRemoteSession(lifetime, Project("/tmp/actions-project"))
  private val model = session.protocolModel.asyncActionModel

  @AfterEach
  fun closeSession() = lifetime.terminate()

  /**
   * The text and visibility are set in update, so what the backend reports depends on running this
   * update for the request's place.
   */
  private class TextAction(private val text: String, private val visible: Boolean = true) : AnAction() {
    override fun update(e: AnActionEvent) {
      e.presentation.text = text
      e.presentation.isVisible = visible
    }
  }

  @Test
  fun `the frontend's requests are answered for the host's registered actions`() = runBlocking {
    val open = TextAction("Open")
    val hidden = TextAction("Hidden", visible = false)
    val close = TextAction("Close")
    val group = object : DefaultActionGroup(open, hidden, close) {
      // Reversing the visible children makes the group's post-processing observable:
      // rearrangeActions given [t.open, t.close] must return [t.close, t.open].
      override fun postProcessVisibleChildren(e: AnActionEvent, visibleChildren: List<AnAction>) = visibleChildren.reversed()
    }
    // Its JLabel is expected to reach the frontend converted to a BeLabel with the same text.
    val widget = object : AnAction(), CustomComponentAction {
      override fun createCustomComponent(presentation: Presentation, place: String): JComponent = JLabel("Branch: main")
    }
    val actionManager = ActionManager.getInstance()
    // The ids registered here are the ones every request below names.
    listOf("t.group" to group, "t.open" to open, "t.hidden" to hidden, "t.close" to close, "t.widget" to widget)
      .forEach { (id, action) -> actionManager.registerAction(id, action) }

    val groupRequest = AsyncActionUpdateRequest("t.group", "MainMenu")
    // getChildren lists all three children, the invisible t.hidden included, in the group's order.
    assertEquals(listOf("t.open", "t.hidden", "t.close"), model.getChildren.startSuspending(groupRequest).map { it.id })
    val expanded = model.expandGroup.startSuspending(groupRequest)
    // expandGroup drops t.hidden, whose update sets it invisible, and its presentations line up
    // with the children: Open, then Close.
    assertEquals(listOf(ActionRegistrationModel("t.open", false), ActionRegistrationModel("t.close", false)), expanded.children)
    assertEquals(listOf("Open", "Close"), expanded.presentations.map { it.text })
    // The ids passed are the visible children, and the result comes back in the order
    // postProcessVisibleChildren gives.
    val rearranged = model.rearrangeActions.startSuspending(AsyncActionRearrangeRequest("t.group", "MainMenu", listOf("t.open", "t.close")))
    assertEquals(listOf("t.close", "t.open"), rearranged.children.map { it.id })
    assertEquals(PresentationModel("Close", null, true, true), model.updateAction.startSuspending(AsyncActionUpdateRequest("t.close", "MainMenu")))
    // The cast fails if getComponent converts the JLabel into anything other than a BeLabel.
    val component = model.getComponent.startSuspending(ActionComponentRequest("t.widget", "StatusBar")) as BeLabel
    assertEquals("Branch: main", component.text.value)
  }

  @Test
  fun `an action performed with timestamps finds the client's status bar and the suggestion in its data context`() = runBlocking {
    // The action's actionPerformed fills these in; they stay null if performAction never runs it.
    var statusBar: StatusBar? = null
    var suggestion: Suggestion? = null
    ActionManager.getInstance().registerAction("t.perform", object : AnAction() {
      override fun actionPerformed(e: AnActionEvent) {
        statusBar = e.getData(PlatformDataKeys.STATUS_BAR)
        suggestion = e.getData(PortForwardingDataKeys.SUGGESTION)
      }
    })
    val editor = object : FileEditor {}
    // The editor is stored in the session's file editor host under id 7, the id the status bar
    // timestamp below carries.
    BackendFileEditorHost.getInstance(session).editors[RdFileEditorId(7)] = editor
    val shown = Suggestion()
    val suggestionId = UUID.randomUUID()
    // The suggestion goes into the shared sessions map under a random key, which the suggestion
    // timestamp then names.
    PortForwardingSessionUtils.getSessionsMap()[suggestionId] = shown

    val timestamps = listOf(StatusBarTimestampModel(RdFileEditorId(7)), SuggestionTimestampModel(suggestionId))
    // The assertions read the captured values right after this call, so the action must have run
    // by the time it returns.
    model.performAction.startSuspending(AsyncActionUpdateRequest("t.perform", "StatusBarWidget", timestamps))

    // The status bar must belong to the session's project and show the editor found under id 7.
    assertSame(editor, statusBar!!.currentEditor)
    assertSame(session.project, statusBar!!.project)
    assertSame(shown, suggestion)
  }
}
