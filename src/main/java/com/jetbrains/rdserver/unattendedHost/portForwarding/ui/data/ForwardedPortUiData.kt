/*
 * Holds the reactive values of one row in the port-forwarding table, all seeded from the port
 * given at construction. The factory picks the row's subclass from the port's configuration, and
 * the subclass's type is all that tells the three kinds apart.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import javax.swing.Icon

// One row of the port-forwarding tab: the forwarded port, once there is one, and the values the row shows.
abstract class ForwardedPortUiData(port: ForwardedPort? = null) {
  class Status {
    val icon: Property<Icon?> = Property(null)
  }

  val forwardedPortProperty: Property<ForwardedPort?> = Property(port)
  /**
   * The target port number as text, for example "8080" for target port 8080, or an empty string
   * when the row has no port yet.
   */
  val remotePortValueProperty: Property<String> = Property(port?.targetPortNumber?.toString().orEmpty())
  val nameProperty: Property<String>? = Property("")
  /**
   * Falls back to an empty string when nameProperty is null.
   */
  val name: String get() = nameProperty?.value.orEmpty()
  val descriptionProperty: Property<String>? = Property("")
  val statusProperty: Status? = Status()
  val tooltipProperty: Property<String?> = Property(null)
  val isReadOnlyProperty: Property<Boolean> = Property(false)
  val localPortValueProperty: Property<String>? = Property("")

  fun updateStateDependentData(state: ServerSocketPortState) {
  }
}

class ForwardedReversePortUiData(port: ForwardedPort? = null) : ForwardedPortUiData(port)

class ForwardedDirectPortUiData(port: ForwardedPort? = null) : ForwardedPortUiData(port)

class ForwardedExposedPortUiData(port: ForwardedPort? = null) : ForwardedPortUiData(port)

object ForwardPortUiDataFactory {
  /**
   * The per-client reversed check runs first, so a configuration that passes both checks yields a
   * reverse row. Anything matching neither check becomes a direct row.
   */
  fun createUiDataFromForwardedPort(lifetime: Lifetime, port: ForwardedPort): ForwardedPortUiData = when {
    isPerClientReversedForwardedPort(port.configuration) -> ForwardedReversePortUiData(port)
    isExposedPort(port.configuration) -> ForwardedExposedPortUiData(port)
    else -> ForwardedDirectPortUiData(port)
  }
}
