/*
 * Checks that the single frontend settings controller on the settingsController extension point
 * keeps the application's FrontendSettingsStorageService. The controller it creates for a project
 * instead keeps that project's own storage service, so the two services differ.
 */
package com.jetbrains.thinclient.settings

import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.platform.settings.DelegatedSettingsController
import com.intellij.util.application
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class FrontendSettingsControllerTest {
  @Test
  fun `registered controller keeps settings in the application's storage, its project controllers in the project's`() {
    // single fails the test if the extension point holds no controller or more than one.
    val controller = ExtensionPointName<DelegatedSettingsController>("com.intellij.settingsController")
      .extensionList.single() as FrontendSettingsController
    val project = Project("/tmp/settings-project")
    // The project controller is expected to be the same FrontendSettingsController type, so its
    // storage service can be read.
    val projectController = controller.createProjectController(project) as FrontendSettingsController

    assertSame(application.service<FrontendSettingsStorageService>(), controller.storageService)
    assertSame(project.service<FrontendSettingsStorageService>(), projectController.storageService)
    assertNotSame(controller.storageService, projectController.storageService)
  }
}
