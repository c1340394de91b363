package com.jetbrains.rdserver.ui.feelLuckUi

import com.intellij.openapi.client.ClientAppSession

// The UI interactions of a client's session on the backend (per-client app service): a component popup is made for
// the client only while allowed, on the thread that allows it.
class BackendFeelLuckyUiHelper {
  private val componentPopupsAllowed = ThreadLocal.withInitial { 0 }

  val isComponentPopupAllowed: Boolean get() = componentPopupsAllowed.get() > 0

  fun <T> allowComponentPopup(block: () -> T): T {
    componentPopupsAllowed.set(componentPopupsAllowed.get() + 1)
    try {
      return block()
    }
    finally {
      componentPopupsAllowed.set(componentPopupsAllowed.get() - 1)
    }
  }

  /** Runs the block as the interaction the marker stands for (types and members only). */
  fun <T> executeWithUiInteractionMarker(marker: Any, block: () -> T): T = block()

  companion object {
    fun getInstance(session: ClientAppSession): BackendFeelLuckyUiHelper = session.getService(BackendFeelLuckyUiHelper::class.java)
  }
}
