/*
 * Defines the frontend's settings controller. With no project it is the application-level
 * controller. Both levels take their storage from the frontend settings storage service of their
 * component manager.
 */
package com.jetbrains.thinclient.settings

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.settings.DelegatedSettingsController
import com.jetbrains.rd.platform.codeWithMe.settings.RdSettingsController

class FrontendSettingsController(project: Project? = null) : RdSettingsController(project) {
  override val storageService: FrontendSettingsStorageService
    get() = componentManager.service<FrontendSettingsStorageService>()

  /**
   * Each project gets a new controller of the same type, bound to that project.
   */
  override fun createProjectController(project: Project): DelegatedSettingsController = FrontendSettingsController(project)
}
