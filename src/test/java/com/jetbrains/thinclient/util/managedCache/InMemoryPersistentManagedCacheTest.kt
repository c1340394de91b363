/*
 * Checks InMemoryPersistentManagedCache with Int keys. A low-memory notice empties it after a
 * short wait, and once it holds 1024 entries a further put drops the least recently used one. Each
 * test gets a cache in a scope of its own, which is cancelled when the block ends.
 */
package com.jetbrains.thinclient.util.managedCache

import com.intellij.openapi.util.LowMemoryWatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class InMemoryPersistentManagedCacheTest {
  private fun withCache(block: suspend (InMemoryPersistentManagedCache<Int, String>) -> Unit) = runBlocking {
    // A parentless Job lets the cache's coroutines be cancelled without cancelling runBlocking.
    val scope = CoroutineScope(coroutineContext + Job())
    block(InMemoryPersistentManagedCache(scope))
    scope.cancel()
  }

  @Test
  fun `low memory clears the cache`() = withCache { cache ->
    cache.put(1, "one")
    cache.put(2, "two")
    cache.remove(2)
    // Removing 2 leaves only 1, which shows remove works before the low-memory case is tested.
    assertEquals(listOf(1 to "one"), cache.entries().toList())
    LowMemoryWatcher.notifyLowMemory()
    // The clear is only expected within 500 ms of the notice, not at once.
    delay(500)
    assertEquals(emptyList<Pair<Int, String>>(), cache.entries().toList())
  }

  @Test
  fun `past its capacity the least recently used entry is dropped`() = withCache { cache ->
    repeat(1024) { cache.put(it, "v$it") }
    // Reading 0 makes it the most recent, so 1 becomes the oldest of the keys 0 to 1023.
    cache.get(0)
    cache.put(1024, "v1024")
    assertEquals("v0", cache.get(0))
    // The put of a 1025th key evicts 1 rather than 0, and the count stays at 1024.
    assertNull(cache.get(1))
    assertEquals(1024, cache.entries().toList().size)
  }
}
