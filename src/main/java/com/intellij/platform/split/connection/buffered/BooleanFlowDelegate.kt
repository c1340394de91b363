package com.intellij.platform.split.connection.buffered

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of Booleans that collects [upstream] through a [CollectorWrapper] around the downstream collector.
 */
internal class BooleanFlowDelegate(private val upstream: Flow<Boolean>) : Flow<Boolean> {
  override suspend fun collect(collector: FlowCollector<Boolean>) {
    upstream.collect(CollectorWrapper(collector))
  }
}
