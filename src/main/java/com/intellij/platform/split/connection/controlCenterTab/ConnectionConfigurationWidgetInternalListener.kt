/*
 * Message-bus listener told when the panel's boolean state changes; subscribe or publish on TOPIC,
 * which is named after this interface.
 */
package com.intellij.platform.split.connection.controlCenterTab

import com.intellij.util.messages.Topic

interface ConnectionConfigurationWidgetInternalListener {
  fun onStateChanged(state: Boolean)

  companion object {
    val TOPIC: Topic<ConnectionConfigurationWidgetInternalListener> =
      Topic("ConnectionConfigurationWidgetInternalListener", ConnectionConfigurationWidgetInternalListener::class.java)
  }
}
