/*
 * Joins the names of the given wires with a comma and a space, in list order.
 */
package com.intellij.platform.split.connection.widget

import com.intellij.platform.split.connection.coroutines.ConnectionContext

object WireStatsPresentationUtil {
  fun getWireStatsPresentableText(wires: List<ConnectionContext>): String = wires.joinToString { it.name }
}
