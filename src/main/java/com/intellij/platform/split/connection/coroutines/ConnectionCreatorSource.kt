/*
 * Registry of ConnectionTargets that can be listed, added singly or as a list, and filtered by
 * TransportType. It also creates a transport for a lifetime.
 */
package com.intellij.platform.split.connection.coroutines

import com.intellij.platform.split.connection.TransportType
import com.jetbrains.rd.util.lifetime.Lifetime

interface ConnectionCreatorSource {
  fun getCreators(): List<ConnectionTarget>

  fun addCreator(creator: ConnectionTarget)

  fun addCreators(creators: List<ConnectionTarget>)

  fun getCreatorsByType(transportType: TransportType): List<ConnectionTarget>

  suspend fun createTransportAsync(lifetime: Lifetime): ConnectionContext
}
