package com.intellij.cwm.plugin.options

import java.net.URL

// Which lobby server the sessions use: none, not known yet, the enterprise one, or a public one at a URL.
sealed class LobbyServerConfiguration {
  object Disabled : LobbyServerConfiguration()
  object Loading : LobbyServerConfiguration()
  /**
   * A class, not an object, so two Enterprise instances are never equal.
   */
  class Enterprise : LobbyServerConfiguration()
  class Public(val url: LobbyUrl) : LobbyServerConfiguration()
}

class LobbyUrl(val serverURL: URL, val isEditable: Boolean)
