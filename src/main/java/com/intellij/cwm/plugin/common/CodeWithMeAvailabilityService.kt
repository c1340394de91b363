package com.intellij.cwm.plugin.common

// Whether shared sessions can be used in this application.
object CodeWithMeAvailabilityService {
  /**
   * Always true: nothing is checked before sessions are offered.
   */
  @JvmStatic
  fun isAvailable(): Boolean = true
}
