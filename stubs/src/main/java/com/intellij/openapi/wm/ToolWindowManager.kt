// Stand-in for the host platform's tool window API: a registration is recorded in ToolWindowManager.registered;
// registering and hiding each print one line; no window is built.
// A registration may give the factory that fills the window; a project may have its own manager (plugin.xml).
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

class RegisterToolWindowTask(val id: String, val contentFactory: ToolWindowFactory? = null)

class ToolWindowImpl(private val id: String, private val project: Project) : ToolWindow {
  private var visible = true

  override fun getId(): String = id

  override fun getProject(): Project = project

  override fun isVisible(): Boolean = visible

  override fun hide(runnable: Runnable?) {
    visible = false
    println("Tool window '$id' hidden in project ${project.name}")
    runnable?.run()
  }
}

open class ToolWindowManager(private val project: Project) {
  open fun registerToolWindow(task: RegisterToolWindowTask): ToolWindow {
    // The content factory is ignored here; the platform calls it to fill the window.
    val toolWindow = ToolWindowImpl(task.id, project)
    registered += toolWindow
    println("Tool window '${task.id}' registered in project ${project.name}")
    return toolWindow
  }

  open fun getToolWindow(id: String): ToolWindow? = registered.lastOrNull { it.project == project && it.id == id }

  open val toolWindowIds: Array<String> get() = registered.filter { it.project == project }.map { it.id }.distinct().toTypedArray()

  companion object {
    val registered: MutableList<ToolWindow> = CopyOnWriteArrayList()

    @JvmStatic
    fun getInstance(project: Project): ToolWindowManager = project.getService(ToolWindowManager::class.java)
  }
}
