package com.intellij.platform.split.connection.kinds

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** The values of an [ObservableProperty] as a flow: the current one, then each change. */
internal class PropertyFlow(property: ObservableProperty) : Flow<ConnectionState> by callbackFlow({
  /**
   * Each collector gets its own lifetime. Closing the flow terminates it, which removes the
   * subscription.
   */
  val lifetime = LifetimeDefinition()
  /**
   * trySend never suspends; a value is dropped when the channel buffer is full.
   */
  property.advise(lifetime) { trySend(it) }
  awaitClose { lifetime.terminate() }
})
