/*
 * Checks BackendServerToolWindowManager for a guest session. A registered factory's init and
 * createToolWindowContent must both run under the guest's ClientId when the window is asked for
 * inside withClientId. Showing and hiding the window writes its state into the BeToolWindow model
 * the frontend keeps under the window's id in toolWindowModel.toolWindows. Removing the window
 * takes that entry out and disposes the window.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.ClientId.Companion.withClientId
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.RegisterToolWindowTask
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.ui.content.Content
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowAnchor
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.ide.model.uiautomation.toolWindowModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.openRemoteSession
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.JLabel

class BackendToolWindowTest {
  @Test
  fun `a client's tool window runs the registered factory under the client's id and is shown and hidden through the manager`() {
    val project = Project("/tmp/tool-window-project")
    val lifetime = LifetimeDefinition()
    val session = openRemoteSession(lifetime, project)
    // Each factory call adds ClientId.current, so the list shows which client each call ran under.
    val factoryClients = mutableListOf<ClientId>()
    val factory = object : ToolWindowFactory {
      override fun init(toolWindow: ToolWindow) {
        factoryClients += ClientId.current
      }

      override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
        factoryClients += ClientId.current
        (toolWindow as ToolWindowEx).contentManager.addContent(Content(JLabel("a.txt"), "Files"))
      }
    }
    val manager = ToolWindowManager.getInstance(project) as BackendServerToolWindowManager
    // Only the factory is given; the window's content comes from createToolWindowContent.
    manager.registerToolWindow(RegisterToolWindowTask("Files", factory))

    val model = BeToolWindow(BeLabel("Files"), BeToolWindowAnchor.Left, canCloseContents = true, sideTool = false)
    val frontendWindows = session.protocolModel.toolWindowModel.toolWindows
    // The frontend's model sits in the map under the window id before the window is fetched.
    frontendWindows["Files"] = model
    val window = withClientId(session.clientId) { manager.getToolWindow("Files") } as ToolWindowEx
    assertEquals("Files", window.title)
    // Two entries, both the guest's id: init and createToolWindowContent each ran once, inside
    // withClientId.
    assertEquals(listOf(session.clientId, session.clientId), factoryClients)
    // A newly created window starts hidden.
    assertFalse(window.isVisible)

    window.show(null)
    // show sets the frontend model's state to Visible; hide below sets it to Hidden.
    assertEquals(BeToolWindowState.Visible, model.state.valueOrNull)
    window.activate(null, true, true)
    assertTrue(window.isActive)
    window.hide(null)
    assertEquals(BeToolWindowState.Hidden, model.state.valueOrNull)
    window.remove()
    // remove takes the window's entry out of the frontend map and disposes the window.
    assertFalse(frontendWindows.containsKey("Files"))
    assertTrue(window.isDisposed)
    lifetime.terminate()
  }
}
