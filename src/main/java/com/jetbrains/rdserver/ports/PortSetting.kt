package com.jetbrains.rdserver.ports

// The port a server listens on: a fixed number, or a named port spec.
sealed interface PortSetting

/**
 * A data class, so two settings with the same port are equal.
 */
data class FixedPortSetting(val port: Int) : PortSetting

/**
 * A plain class: two specs with the same name are still unequal, because equality is by identity.
 */
class PortSpec(val name: String) : PortSetting

object PortSpecs {
  val unattendedHost: PortSpec = PortSpec("unattendedHost")
}
