// Stand-in for the host platform's tool-window kinds: where a tool window docks, how it is shown and how its
// contents are laid out; and a factory that a plug-in registers to fill a tool window, under the id of the client
// it is for.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project

class ToolWindowAnchor private constructor(private val name: String) {
  override fun toString(): String = name

  companion object {
    @JvmField
    val LEFT: ToolWindowAnchor = ToolWindowAnchor("left")

    @JvmField
    val RIGHT: ToolWindowAnchor = ToolWindowAnchor("right")

    @JvmField
    val BOTTOM: ToolWindowAnchor = ToolWindowAnchor("bottom")

    @JvmField
    val TOP: ToolWindowAnchor = ToolWindowAnchor("top")
  }
}

/**
 * Only DOCKED; the platform also has floating, sliding and windowed.
 */
enum class ToolWindowType { DOCKED }

enum class ToolWindowContentUiType { TABBED }

interface ToolWindowFactory {
  fun createToolWindowContent(project: Project, toolWindow: ToolWindow)

  fun init(toolWindow: ToolWindow) {}

  fun shouldBeAvailable(project: Project): Boolean = true

  suspend fun manage(toolWindow: ToolWindow, toolWindowManager: ToolWindowManager) {}
}
