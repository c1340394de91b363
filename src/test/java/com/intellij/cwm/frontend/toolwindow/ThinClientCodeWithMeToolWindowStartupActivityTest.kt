/*
 * Starts the application entry point on a temporary project folder under a given frontend role,
 * then looks at the tool windows registered for that project. A guest gets exactly one, with the
 * factory's id and hidden; a controller gets none.
 */
package com.intellij.cwm.frontend.toolwindow

import com.intellij.cwm.plugin.common.toolWindow.CodeWithMeToolWindowFactory
import com.intellij.idea.Main
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.platform.frontend.split.FrontendProcessInfo
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class ThinClientCodeWithMeToolWindowStartupActivityTest {
  @AfterEach
  fun resetRole() {
    // The role is shared static state, so it is cleared after each test to keep it from leaking
    // into others.
    FrontendProcessInfo.role = null
  }

  /**
   * Compares each window's project base path with the absolute temp path, so windows of other
   * projects are ignored.
   */
  private fun openedToolWindows(projectDir: Path) =
    ToolWindowManager.registered.filter { Path.of(it.project.basePath) == projectDir.toAbsolutePath() }

  @Test
  fun `a guest frontend registers the tool window hidden when the launcher opens a project`(@TempDir dir: Path) {
    FrontendProcessInfo.role = FrontendProcessInfo.Role.GUEST
    Main.main(arrayOf(dir.toString()))

    // single fails when no window, or more than one, was registered.
    val toolWindow = openedToolWindows(dir).single()
    assertEquals(CodeWithMeToolWindowFactory.ID, toolWindow.id)
    assertFalse(toolWindow.isVisible)
  }

  @Test
  fun `other frontends register no tool window`(@TempDir dir: Path) {
    FrontendProcessInfo.role = FrontendProcessInfo.Role.CONTROLLER
    Main.main(arrayOf(dir.toString()))

    assertEquals(emptyList<Any>(), openedToolWindows(dir))
  }
}
