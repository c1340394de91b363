package com.jetbrains.rdserver.options

// The settings of the backend that a client edits: the client property marking the window that hosts them.
class BackendRemoteSettingsHost {
  companion object {
    /**
     * Name of the client property; readers must use the same string to find the window.
     */
    const val SETTINGS_HOST_WINDOW_KEY: String = "BackendRemoteSettingsHost.settingsHostWindow"
  }
}
