/*
 * Checks LocalRemoteCache, which puts a typed local cache in front of a byte-keyed remote cache.
 * Keys and values are turned into bytes with the writeUTF externalizers on the way to the remote
 * side. On creation, remote entries are copied into the local cache within the given scope, and an
 * entry already held locally keeps its local value. A read that misses locally falls back to the
 * remote map, and puts and removes reach both sides.
 */
package com.jetbrains.thinclient.util

import com.intellij.util.io.DataExternalizer
import com.intellij.util.io.cache.ManagedCache
import com.jetbrains.thinclient.util.managedCache.InMemoryPersistentManagedCache
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInput
import java.io.DataInputStream
import java.io.DataOutput
import java.io.DataOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class LocalRemoteCacheTest {
  /**
   * writeUTF and readUTF round-trip a string as a two-byte length followed by its modified UTF-8
   * bytes.
   */
  private val strings = object : DataExternalizer<String> {
    override fun save(out: DataOutput, value: String) = out.writeUTF(value)
    override fun read(input: DataInput): String = input.readUTF()
  }

  /**
   * The bytes are returned as a List so they can key the remote map by content; for example, kept
   * becomes six bytes, two of length and four of text.
   */
  private fun bytes(value: String): List<Byte> =
    ByteArrayOutputStream().also { strings.save(DataOutputStream(it), value) }.toByteArray().toList()

  /**
   * Null passes through, so a missing remote entry reads as null.
   */
  private fun text(bytes: ByteArray?): String? = bytes?.let { strings.read(DataInputStream(ByteArrayInputStream(it))) }

  // The backend's cache compares keys by their content.
  private val remoteEntries = LinkedHashMap<List<Byte>, ByteArray>()
  private val remote = object : ManagedCache<ByteArray, ByteArray> {
    // Each call copies keys into fresh arrays, so a caller that changes them cannot change the
    // stored keys.
    override suspend fun entries() = remoteEntries.map { it.key.toByteArray() to it.value }.asFlow()
    override suspend fun put(key: ByteArray, value: ByteArray) = remoteEntries.set(key.toList(), value)
    override suspend fun get(key: ByteArray): ByteArray? = remoteEntries[key.toList()]
    override suspend fun remove(key: ByteArray) {
      remoteEntries.remove(key.toList())
    }
  }

  @Test
  fun `remote entries are copied in, reads fall back to the remote cache, writes reach both`() = runBlocking {
    // The new Job has no parent, so scope.cancel stops the cache's coroutines without cancelling
    // runBlocking; the dispatcher is still the test's event loop.
    val scope = CoroutineScope(coroutineContext + Job())
    val local = InMemoryPersistentManagedCache<String, String>(scope)
    local.put("kept", "local")
    // kept is on both sides with different values, while copied exists only remotely.
    remoteEntries[bytes("kept")] = bytes("remote").toByteArray()
    remoteEntries[bytes("copied")] = bytes("remote").toByteArray()
    val cache = LocalRemoteCache(local, remote, strings, strings, scope)
    // The yields let the copy launched in the scope run on the single runBlocking thread before
    // the entries are read.
    repeat(3) { yield() }
    // kept keeps its local value, so copying remote entries in does not overwrite local ones.
    assertEquals(setOf("kept" to "local", "copied" to "remote"), cache.entries().toList().toSet())

    remoteEntries[bytes("late")] = bytes("remote").toByteArray()
    // late was added after the copy, so it can only come from the remote fallback.
    assertEquals("remote", cache.get("late"))
    assertNull(cache.get("missing"))

    cache.put("new", "value")
    assertEquals("value", local.get("new"))
    assertEquals("value", text(remoteEntries[bytes("new")]))
    cache.remove("kept")
    assertNull(local.get("kept"))
    assertFalse(remoteEntries.containsKey(bytes("kept")))
    // Stops whatever the cache still runs in the scope.
    scope.cancel()
  }
}
