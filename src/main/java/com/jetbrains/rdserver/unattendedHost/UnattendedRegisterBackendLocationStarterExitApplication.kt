/*
 * Shuts down the running IntelliJ application when invoked: not forced, with exit already
 * confirmed, and without restarting.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.ApplicationManager
import kotlinx.coroutines.CoroutineScope

class UnattendedRegisterBackendLocationStarterExitApplication {
  suspend operator fun invoke(scope: CoroutineScope) {
    ApplicationManager.getApplication().exit(false, true, false)
  }
}
