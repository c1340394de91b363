package com.intellij.cwm.plugin.options

import kotlinx.coroutines.flow.MutableStateFlow
import java.net.URL

// Application settings: the current lobby server configuration, Loading until it is known.
class CodeWithMeSystemSettings {
  /**
   * Collectors see Loading until a URL is set.
   */
  val currentConfig: MutableStateFlow<LobbyServerConfiguration> = MutableStateFlow(LobbyServerConfiguration.Loading)

  fun setLobbyUrlToPropertiesComponent(url: URL) {
    // Any URL set here becomes a public, editable configuration that replaces the previous one.
    currentConfig.value = LobbyServerConfiguration.Public(LobbyUrl(url, isEditable = true))
  }

  companion object {
    // There is no default lobby server.
    @JvmField
    val DEFAULT_LOBBY_URL: URL? = null
  }
}
