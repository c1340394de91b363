package com.intellij.platform.split.connection.controlCenterTab

/** Whether the internal connection-config panel is offered, and whether its settings are in force. */
class ConnectionConfigurationWidgetService {
  /**
   * Starts off. isAvailable is a constant true and is never computed.
   */
  var isEnabled: Boolean = false
  val isAvailable: Boolean = true
}
