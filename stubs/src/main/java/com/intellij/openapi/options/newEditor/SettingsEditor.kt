// Stand-in for the host platform's Settings dialog parts (types and members only).
package com.intellij.openapi.options.newEditor

import com.intellij.openapi.options.Configurable
import com.intellij.util.messages.Topic
import javax.swing.JPanel

fun interface ExternalUpdateRequest {
  fun requestUpdate(configurable: Configurable)

  companion object {
    @JvmField
    val TOPIC: Topic<ExternalUpdateRequest> = Topic("settings update request", ExternalUpdateRequest::class.java)
  }
}

open class SettingsEditor : JPanel() {
  /**
   * This does nothing here, unlike the host.
   */
  fun select(configurable: Configurable) {}
}
