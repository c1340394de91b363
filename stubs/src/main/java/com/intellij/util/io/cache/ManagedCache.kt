// Stand-in for the host platform's ManagedCache: a key-value cache with suspending access.
package com.intellij.util.io.cache

import kotlinx.coroutines.flow.Flow

interface ManagedCache<K, V> {
  suspend fun entries(): Flow<Pair<K, V>>

  suspend fun put(key: K, value: V)

  suspend fun get(key: K): V?

  suspend fun remove(key: K)
}
