/*
 * Keeps entries in memory behind one coroutine mutex that every read, write, removal and
 * low-memory wipe goes through. Low-memory signals feed a flow collected in the given scope, and
 * the scope's job also decides how long the watcher stays registered.
 */
package com.jetbrains.thinclient.util.managedCache

import com.intellij.openapi.util.LowMemoryWatcher
import com.intellij.util.io.cache.ManagedCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Suppress("warnings")
internal class InMemoryPersistentManagedCache<K, V>(scope: CoroutineScope) : ManagedCache<K, V> {

    val map = LRUCache<K, V>()
    val lock = Mutex()
    /**
     * A replay slot of one with DROP_OLDEST lets tryEmit from the watcher callback succeed without
     * suspending, so repeated requests collapse into the newest one.
     */
    private val clearRequests = MutableSharedFlow<Unit>(1, 0, BufferOverflow.DROP_OLDEST)

    init {
        // Low-memory notifications request a cache wipe; bursts are debounced below.
        val watcher = LowMemoryWatcher.register {
            clearRequests.tryEmit(Unit)
        }

        scope.launch {
            clearRequests.debounce { 100L }.collectLatest {
                lock.withLock {
                    map.clear()
                }
            }
        }

        // Unregisters the watcher once the scope's job completes, so a finished scope stops
        // receiving low-memory callbacks.
        scope.coroutineContext.job.invokeOnCompletion {
            watcher.stop()
        }
    }

    override suspend fun put(key: K, value: V) {
        lock.withLock {
            map.put(key, value)
        }
    }

    override suspend fun get(key: K): V? {
        return lock.withLock {
            map.get(key)
        }
    }

    override suspend fun remove(key: K) {
        lock.withLock {
            map.remove(key)
        }
    }

    override suspend fun entries(): Flow<Pair<K, V>> {
        val entries = lock.withLock {
            map.entries
        }

        // The pairs and the Flow are built after the lock has been released.
        return entries.map { it.key to it.value }.asFlow()
    }
}
