package com.intellij.platform.split.connection.buffered

import kotlinx.coroutines.flow.FlowCollector

/** Hands each value on to the wrapped collector. */
internal class CollectorWrapper(private val collector: FlowCollector<Boolean>) : FlowCollector<Boolean> {
  /**
   * Suspends until the wrapped collector has taken the value.
   */
  override suspend fun emit(value: Boolean) = collector.emit(value)
}
