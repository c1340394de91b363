package com.jetbrains.thinclient.lux

import com.intellij.openapi.components.service
import com.intellij.platform.split.connection.i.F

// The frontend's remote UI service; wire statistics are gathered only when enabled.
class LuxClientService {
  /**
   * Always null in this class, so callers must handle missing statistics.
   */
  val wireStats: F? = null

  companion object {
    /**
     * Returns the application-wide instance.
     */
    fun getInstance(): LuxClientService = service()
  }
}
