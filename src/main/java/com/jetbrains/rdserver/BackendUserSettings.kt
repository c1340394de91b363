package com.jetbrains.rdserver

// The host user's settings: the name the session shows for the host is the system user's.
object BackendUserSettings {
  /**
   * Reads the system property again on each call.
   */
  @JvmStatic
  fun getHostUserName(): String = System.getProperty("user.name")
}
