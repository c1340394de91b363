package com.intellij.cwm.lobby.server.service

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.net.URI
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage

// A project's link to the lobby service; the lobby's URI is known once it is connected.
class LobbyServerFactory {
  /**
   * A CompletableFuture completes only once, so later connect calls leave the first URI in place.
   */
  private val lobbyUri = CompletableFuture<URI>()

  fun connect(url: String, port: Int) {
    // URI(url) throws on a malformed url, and the future then stays incomplete.
    lobbyUri.complete(URI(url))
  }

  fun lobbyUri(): CompletionStage<URI> = lobbyUri

  companion object {
    fun getInstance(project: Project): LobbyServerFactory = project.service()
  }
}
