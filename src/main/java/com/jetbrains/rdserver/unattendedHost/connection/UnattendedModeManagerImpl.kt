package com.jetbrains.rdserver.unattendedHost.connection

import com.intellij.openapi.components.service
import com.jetbrains.rdserver.ports.PortSetting
import java.net.InetAddress

// Whether this host runs unattended, and the address and port it serves clients on once initialised.
class UnattendedModeManagerImpl {
  /**
   * Volatile, so a value set during premain is seen by other threads.
   */
  @Volatile
  var unattendedMode: Boolean = false

  var address: InetAddress? = null
    private set

  var port: PortSetting? = null
    private set

  /**
   * Only records the address and port; nothing is started here.
   */
  suspend fun initUnattendedMode(address: InetAddress?, port: PortSetting) {
    this.address = address
    this.port = port
  }

  // The link a client opens to connect to this host; none is known without a running server.
  fun remoteDevDirectLink(): String? = null

  companion object {
    val shouldTrustAllProjects: Boolean = false

    fun getInstance(): UnattendedModeManagerImpl = service()

    /**
     * Case-insensitive; null and every other value give null.
     */
    fun toBooleanWithNumerics(value: String?): Boolean? = when (value?.lowercase()) {
      "true", "1" -> true
      "false", "0" -> false
      else -> null
    }
  }
}
