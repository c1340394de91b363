// Stand-in for the host platform's tool window API: a registration is recorded in ToolWindowManager.registered;
// registering and hiding each print one line; no window is built.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

class RegisterToolWindowTask(val id: String)

class ToolWindow(val id: String, val project: Project) {
  var isVisible: Boolean = true
    private set

  fun hide() {
    isVisible = false
    println("Tool window '$id' hidden in project ${project.name}")
  }
}

class ToolWindowManager(private val project: Project) {
  fun registerToolWindow(task: RegisterToolWindowTask): ToolWindow {
    val toolWindow = ToolWindow(task.id, project)
    registered += toolWindow
    println("Tool window '${task.id}' registered in project ${project.name}")
    return toolWindow
  }

  companion object {
    val registered: MutableList<ToolWindow> = CopyOnWriteArrayList()

    @JvmStatic
    fun getInstance(project: Project): ToolWindowManager = project.getService(ToolWindowManager::class.java)
  }
}
