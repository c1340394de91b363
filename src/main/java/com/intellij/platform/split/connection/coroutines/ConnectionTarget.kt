/*
 * Each target reports its TransportType. createInjector may return null, and createTransportAsync
 * suspends until it can return a ConnectionContext for the lifetime.
 */
package com.intellij.platform.split.connection.coroutines

import com.intellij.platform.split.connection.TransportType
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/** A creator of transports of one type. */
interface ConnectionTarget {
  val name: String

  fun transportType(): TransportType

  fun createInjector(lifetime: LifetimeDefinition): CredentialsSerializer?

  suspend fun createTransportAsync(lifetime: Lifetime): ConnectionContext
}
