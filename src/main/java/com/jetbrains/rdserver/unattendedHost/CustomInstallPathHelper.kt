package com.jetbrains.rdserver.unattendedHost

// Checks a custom install path of the host; there is none to check.
object CustomInstallPathHelper {
  /**
   * Called on regular startup; the empty body makes that step a no-op.
   */
  fun checkPath() {
  }
}
