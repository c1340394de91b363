/*
 * Copies the control center provider's hostname values into the gateway additional info each time
 * this suspend function is invoked.
 */
package com.jetbrains.rdserver.unattendedHost

import com.jetbrains.rdserver.unattendedHost.customization.controlCenter.GatewayAdditionalInfo
import com.jetbrains.rdserver.unattendedHost.customization.controlCenter.GatewayControlCenterProvider
import kotlinx.coroutines.CoroutineScope

// Copies the control center's hostname details into the gateway additional info.
private class HostnameUpdater(
  private val additionalInfo: GatewayAdditionalInfo,
  private val controlCenter: GatewayControlCenterProvider,
) : suspend (CoroutineScope) -> Unit {
  /**
   * The result is only the updated fields of additionalInfo, each read from the provider at call
   * time.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    additionalInfo.hostnameShort.set(controlCenter.hostnameShort)
    // The limit is passed along as given; the short hostname is not trimmed to it here.
    additionalInfo.hostnameShortMaxLength.set(controlCenter.hostnameShortMaxLength)
    additionalInfo.hostnameLong.set(controlCenter.hostnameLong)
  }
}
