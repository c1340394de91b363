package com.jetbrains.rdserver.unattendedHost.customization.controlCenter

import com.jetbrains.rd.util.reactive.Property

// Details of the host published to its clients.
class GatewayAdditionalInfo {
  val hostnameShort: Property<String> = Property("")
  /**
   * Empty values and a maximum length of 0 until the host's details are set.
   */
  val hostnameShortMaxLength: Property<Int> = Property(0)
  val hostnameLong: Property<String> = Property("")
}

// The control center's details of the host.
interface GatewayControlCenterProvider {
  val hostnameShort: String
  val hostnameShortMaxLength: Int
  val hostnameLong: String
}
