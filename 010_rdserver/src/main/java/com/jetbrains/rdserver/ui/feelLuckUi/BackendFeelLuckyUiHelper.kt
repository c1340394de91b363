package com.jetbrains.rdserver.ui.feelLuckUi

import com.intellij.openapi.client.ClientAppSession

// The UI interactions of a client's session on the backend (per-client app service).
class BackendFeelLuckyUiHelper {
  fun <T> allowComponentPopup(block: () -> T): T = block()

  /** Runs the block as the interaction the marker stands for (types and members only). */
  fun <T> executeWithUiInteractionMarker(marker: Any, block: () -> T): T = block()

  companion object {
    fun getInstance(session: ClientAppSession): BackendFeelLuckyUiHelper = session.getService(BackendFeelLuckyUiHelper::class.java)
  }
}
