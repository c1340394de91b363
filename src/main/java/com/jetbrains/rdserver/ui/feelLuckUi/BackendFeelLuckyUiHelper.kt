package com.jetbrains.rdserver.ui.feelLuckUi

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rdserver.ui.popup.BackendBeAbstractPopup

// The UI interactions of a client's session on the backend (per-client app service).
class BackendFeelLuckyUiHelper {
  /**
   * Runs the block unchanged. No popup handling is added here.
   */
  fun <T> allowComponentPopup(block: () -> T): T = block()

  /** Runs the block as the interaction the marker stands for: the marker is the thread's current one meanwhile. */
  fun <T> executeWithUiInteractionMarker(marker: Any, block: () -> T): T {
    val previous = BackendBeAbstractPopup.currentMarker.get()
    BackendBeAbstractPopup.currentMarker.set(marker)
    try {
      return block()
    }
    finally {
      // The previous marker is restored even when the block throws, so calls can nest.
      BackendBeAbstractPopup.currentMarker.set(previous)
    }
  }

  companion object {
    fun getInstance(session: ClientAppSession): BackendFeelLuckyUiHelper = session.getService(BackendFeelLuckyUiHelper::class.java)
  }
}
