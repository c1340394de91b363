package com.jetbrains.rdserver.unattendedHost

// Checks a custom install path of the host; this copy has none to check.
object CustomInstallPathHelper {
  fun checkPath() {
  }
}
