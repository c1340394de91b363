/*
 * Holds the port-forwarding tab's state as reactive properties plus three per-kind port lists, and
 * keeps a combined list in step with them. The add and remove methods route each port by its
 * runtime type to the reverse, direct or exposed list. Any change to one of those lists rebuilds
 * allForwardedPorts in reverse, direct, exposed order, and index-based removal walks the lists in
 * that same order.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedDirectPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedExposedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedReversePortUiData

data class PortForwardingTabState(
  var isSaving: Boolean = false,
  val hasPorts: Property<Boolean> = Property(false),
  val selectedPort: Property<ForwardedPortUiData?> = Property(null),
  val reverseForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList<ForwardedPortUiData>(),
  val directForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList<ForwardedPortUiData>(),
  val exposedPorts: ViewableList<ForwardedPortUiData> = ViewableList<ForwardedPortUiData>(),
  val allForwardedPorts: ViewableList<ForwardedPortUiData> = ViewableList<ForwardedPortUiData>(),
  val isRemote: Property<Boolean> = Property(false),
  val hasUnsavedChanges: OptProperty<Boolean> = OptProperty(false),
  var hasNoInputErrors: Property<Boolean> = Property(true),
) {

  /**
   * This order must match the concatenation order in updateAllForwardedPortsList, or
   * removeForwardedPortAt would remove a different item than the one shown at that index.
   */
  val allListsForForwardedPorts: List<ViewableList<ForwardedPortUiData>> =
    listOf(reverseForwardPorts, directForwardPorts, exposedPorts)

  init {
    allListsForForwardedPorts.forEach {
      it.advise(Lifetime.Eternal) { updateAllForwardedPortsList() }
    }
  }

  // The index runs over all lists in turn, as they are concatenated in allForwardedPorts
  fun removeForwardedPortAt(index: Int): ForwardedPortUiData? {
    var itemIndex = index
    allListsForForwardedPorts.forEach {
      // With list sizes 2, 3 and 1, index 4 skips the first list (4 - 2 = 2) and removes the item
      // at 2 in directForwardPorts; an index past the total returns null.
      if (itemIndex < it.size) {
        return it.removeAt(itemIndex)
      }
      itemIndex -= it.size
    }
    return null
  }

  fun addForwardedPort(portData: ForwardedPortUiData) {
    findTargetForwardedPortsList(portData).add(portData)
  }

  fun addForwardedPorts(portsData: List<ForwardedPortUiData>) {
    // Each add fires its own full rebuild of allForwardedPorts.
    portsData.forEach(::addForwardedPort)
  }

  fun removeForwardedPort(portData: ForwardedPortUiData) {
    findTargetForwardedPortsList(portData).remove(portData)
  }

  /**
   * Any other subtype throws IllegalStateException, so callers must pass only these three kinds.
   */
  private fun findTargetForwardedPortsList(portUiData: ForwardedPortUiData): ViewableList<ForwardedPortUiData> =
    when (portUiData) {
      is ForwardedReversePortUiData -> reverseForwardPorts
      is ForwardedExposedPortUiData -> exposedPorts
      is ForwardedDirectPortUiData -> directForwardPorts
      else -> error("Unsupported type ${portUiData::class.java.simpleName}")
    }

  private fun updateAllForwardedPortsList() {
    // The list is cleared and refilled rather than patched, so observers see a clear followed by
    // re-adds on every change.
    allForwardedPorts.clear()
    allForwardedPorts.addAll(reverseForwardPorts)
    allForwardedPorts.addAll(directForwardPorts)
    allForwardedPorts.addAll(exposedPorts)
  }
}
