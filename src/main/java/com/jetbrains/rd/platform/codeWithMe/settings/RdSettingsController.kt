package com.jetbrains.rd.platform.codeWithMe.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.project.Project
import com.intellij.platform.settings.DelegatedSettingsController

/** Settings controller of a project (or of the application without one) keeping settings in [storageService]. */
abstract class RdSettingsController(project: Project?) : DelegatedSettingsController {
  /**
   * Without a project the settings belong to the application, and this choice is fixed at
   * construction.
   */
  protected val componentManager: ComponentManager = project ?: ApplicationManager.getApplication()

  abstract val storageService: Any

  abstract fun createProjectController(project: Project): DelegatedSettingsController
}
