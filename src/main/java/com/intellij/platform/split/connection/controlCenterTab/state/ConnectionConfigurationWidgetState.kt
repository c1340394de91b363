/*
 * Panel state: five duration settings, each kept as a value and unit pair, and whether each of
 * three panel sections is expanded.
 */
package com.intellij.platform.split.connection.controlCenterTab.state

import com.intellij.openapi.components.BaseState
import kotlin.time.DurationUnit

/** The saved state of the internal connection-config panel. */
class ConnectionConfigurationWidgetState : BaseState() {
  val delayPingDirect = ConnectionConfigDurationStateProperty()
  val delayPingUi = ConnectionConfigDurationStateProperty()
  val connectionIdleTimeout = ConnectionConfigDurationStateProperty()
  val pingsInterval = ConnectionConfigDurationStateProperty()
  val transportLifetimeTerminationDelay = ConnectionConfigDurationStateProperty()
  var pingPanelExpanded: Boolean = false
  var connectionStatePanelExpanded: Boolean = false
  var connectionConfigPanelExpanded: Boolean = false
}

/**
 * A stored duration: value is counted in unit, and it starts as 0 milliseconds.
 */
class ConnectionConfigDurationStateProperty {
  var value: Long = 0L
  var unit: DurationUnit = DurationUnit.MILLISECONDS
}
