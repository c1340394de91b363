/*
 * Keeps the list of wires the stats panel reports, looked up as an IntelliJ service.
 */
package com.intellij.platform.split.connection.widget

import com.intellij.openapi.components.service
import com.intellij.platform.split.connection.coroutines.ConnectionContext
import java.util.concurrent.CopyOnWriteArrayList

/** The wires whose transfer the panel reports. */
class WireStatsRegistryService {
  /**
   * Copy-on-write, so iteration sees a snapshot and wires can be added or removed while the list
   * is read.
   */
  val registeredWires: MutableList<ConnectionContext> = CopyOnWriteArrayList()

  companion object {
    fun getInstance(): WireStatsRegistryService = service()
  }
}
