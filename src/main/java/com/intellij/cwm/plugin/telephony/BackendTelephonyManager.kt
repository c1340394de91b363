package com.intellij.cwm.plugin.telephony

import com.intellij.openapi.components.service

// The backend's call service (application service): the names it reports, null while it reports none.
class BackendTelephonyManager {
  /**
   * Volatile because the action update reads it on a background thread.
   */
  @Volatile
  var reportedNames: List<String>? = null

  companion object {
    fun getInstance(): BackendTelephonyManager = service()

    fun names(): List<String>? = getInstance().reportedNames
  }
}
