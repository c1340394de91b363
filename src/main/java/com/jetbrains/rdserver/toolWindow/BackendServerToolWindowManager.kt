package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.RegisterToolWindowTask
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.ide.model.uiautomation.toolWindowModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.protocolModel
import java.util.concurrent.ConcurrentHashMap

// The project's tool windows for the host and for each client (project service in place of the host's manager):
// a client's frontend opens a tool window by adding its model; the backend window for it runs the factory
// registered for that id under the client's id. Calls made under a client's id act on that client's window.
class BackendServerToolWindowManager(project: Project) : ToolWindowManager(project) {
  private val factories = ConcurrentHashMap<String, ToolWindowFactory>()
  private val clientWindows = ConcurrentHashMap<Pair<ClientId, String>, Pair<BackendToolWindow, BeToolWindow>>()

  override fun registerToolWindow(task: RegisterToolWindowTask): ToolWindow {
    // Only tasks with a content factory are remembered. A client's window for an id without one
    // gets a null factory.
    task.contentFactory?.let { factories[task.id] = it }
    return super.registerToolWindow(task)
  }

  /**
   * The current client's own window comes first. Callers with no client window for the id get the
   * host's window.
   */
  override fun getToolWindow(id: String): ToolWindow? = clientWindows[ClientId.current to id]?.first ?: super.getToolWindow(id)

  fun getHostToolWindow(id: String): ToolWindow? = super.getToolWindow(id)

  fun isActiveToolWindow(id: String): Boolean = modelOf(id)?.state?.valueOrNull == BeToolWindowState.Active

  fun activateToolWindow(id: String, runnable: Runnable?, autoFocusContents: Boolean) {
    modelOf(id)?.state?.set(BeToolWindowState.Active)
    // The runnable runs even when the current client has no window for the id.
    runnable?.run()
  }

  fun showToolWindow(id: String) {
    val state = modelOf(id)?.state ?: return
    // Showing never demotes an active window to merely visible.
    if (state.valueOrNull != BeToolWindowState.Active) state.set(BeToolWindowState.Visible)
  }

  fun hideToolWindow(id: String, hideSide: Boolean) {
    modelOf(id)?.state?.set(BeToolWindowState.Hidden)
  }

  fun unregisterToolWindow(id: String) {
    // Removing the model from the client's map ends its view lifetime, and that termination drops
    // and disposes the backend window.
    clientWindows[ClientId.current to id]?.first?.session?.protocolModel?.toolWindowModel?.toolWindows?.remove(id)
  }

  private fun modelOf(id: String): BeToolWindow? = clientWindows[ClientId.current to id]?.second

  private fun bindClient(session: ClientProjectSession, lifetime: Lifetime) {
    session.protocolModel.toolWindowModel.toolWindows.view(lifetime) { windowLifetime, id, model ->
      val key = session.clientId to id
      val window = BackendToolWindow(id, session, model, factories[id], windowLifetime)
      // The window is in the map before init, so lookups made during init already find it. On
      // termination it is unmapped before it is disposed.
      clientWindows[key] = window to model
      windowLifetime.onTermination {
        clientWindows.remove(key)
        Disposer.dispose(window.disposable)
      }
      window.init()
    }
  }

  /** Per-client project service: the client's tool windows, for as long as its session lasts. */
  class ClientToolWindows(session: ClientProjectSession) : LifetimedService() {
    init {
      (ToolWindowManager.getInstance(session.project) as BackendServerToolWindowManager).bindClient(session, serviceLifetime)
    }
  }
}
