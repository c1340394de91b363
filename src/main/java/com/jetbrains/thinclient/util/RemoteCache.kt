/*
 * Provides a ManagedCache of byte-array keys and values whose storage lives behind
 * RemoteManagedCacheApi. Every operation targets one CacheId built from the cache name, a decoded
 * suffix and the project id. Construction starts an async call in the given scope that creates the
 * remote cache and returns its existing entries as a flow. entries() awaits that result, while
 * put, get and remove first wait for it to complete. Removal is sent as a put with a null value.
 */
package com.jetbrains.thinclient.util

import com.intellij.openapi.project.Project
import com.intellij.platform.managed.cache.CacheId
import com.intellij.platform.managed.cache.RemoteManagedCacheApi
import com.intellij.platform.managed.cache.RemoteManagedCacheBuildParams
import com.intellij.platform.project.projectId
import com.intellij.util.io.cache.ManagedCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow

internal class RemoteCache(cacheName: String, serDeVersion: Int, coroutineScope: CoroutineScope, project: Project) : ManagedCache<ByteArray, ByteArray> {

  /**
   * Computed once and shared by every call, so all operations address the same remote cache.
   */
  private val cacheId = CacheId(cacheName + decodeString(-553770750 - -20408, -553770750 - -10621, 84769215745871L.toInt()), project.projectId())

  /**
   * The default start mode launches creation immediately in the caller's scope rather than on
   * first use.
   */
  private val remoteContentDeferred: Deferred<Flow<Pair<ByteArray, ByteArray>>> = coroutineScope.async {
    RemoteManagedCacheApi.getInstance().createCacheAndProvideEntries(cacheId, RemoteManagedCacheBuildParams(serDeVersion))
  }

  override suspend fun entries(): Flow<Pair<ByteArray, ByteArray>> {
    return remoteContentDeferred.await()
  }

  /**
   * join waits for creation to finish but does not rethrow its failure, so the following remote
   * call still runs if creation failed; only entries() surfaces that error.
   */
  private suspend fun ensureReadyForWork() {
    remoteContentDeferred.join()
  }

  override suspend fun put(key: ByteArray, value: ByteArray) {
    ensureReadyForWork()
    RemoteManagedCacheApi.getInstance().put(cacheId, key, value)
  }

  override suspend fun get(key: ByteArray): ByteArray? {
    ensureReadyForWork()
    return RemoteManagedCacheApi.getInstance().get(cacheId, key)
  }

  override suspend fun remove(key: ByteArray) {
    ensureReadyForWork()
    // A null value is how this class asks the remote side to drop the key.
    RemoteManagedCacheApi.getInstance().put(cacheId, key, null)
  }

  companion object {
    private val encodedStrings = Array<String>(6) { "" }
    /**
     * Holds each decoded string by index, so each slot is decoded at most once.
     */
    private val stringCache = arrayOfNulls<String?>(6)
    /**
     * Indexed by the low byte of the first stored character; an index past the table's end yields
     * 128.
     */
    private val switchTable = intArrayOf(
      2, 9, 69, 13, 118, 186, 24, 7, 94, 114, 163, 138, 198, 187, 202, 249,
      81, 115, 184, 103, 171, 210, 59, 213, 254, 175, 155, 23, 63, 239, 142, 88,
      34, 84, 18, 164, 100, 159, 112, 248, 197, 53, 206, 5, 104, 214, 139, 66,
      129, 45, 212, 208, 74, 122, 87, 196, 161, 56, 250, 191, 144, 173, 41, 180,
      105, 110, 1, 168, 30, 246, 219, 229, 131, 193, 6, 123, 195, 236, 25, 220,
      51, 147, 178, 170, 245, 20, 134, 38, 228, 200, 71, 120, 70, 176, 64, 203,
      42, 26, 102, 154, 199, 43, 132, 79, 57, 95, 242, 85, 188, 235, 201, 182,
      166, 255, 90, 121, 106, 238, 3, 151, 177, 116, 136, 226, 39, 172, 28, 10,
      14, 44, 36, 50, 221, 37, 231, 241, 243, 40, 78, 185, 11, 141, 207, 99,
      108, 157, 67, 153, 93, 48, 130, 140, 194, 174, 223, 156, 205, 60, 113, 89,
      22, 8, 101, 32, 209, 72, 167, 237, 179, 244, 253, 47, 54, 58, 126, 46,
      91, 146, 55, 232, 234, 150, 77, 190, 125, 247, 148, 15, 65, 73, 165, 143,
      127, 29, 27, 158, 17, 16, 62, 251, 218, 19, 225, 83, 189, 92, 75, 252,
      160, 215, 4, 169, 80, 149, 222, 227, 152, 216, 230, 135, 109, 33, 0, 107,
      233, 61, 111, 49, 183, 240, 31, 192, 145, 96, 117, 98, 124, 68, 162, 82,
      119, 224, 211, 181, 35, 133, 52, 86, 97, 76, 217, 21, 137, 204, 12
    )

    // Decodes one entry of encodedStrings with keys derived from the arguments and caches the result.
    private fun decodeString(i: Int, i1: Int, i2: Int): String {
      // The result must fall within the six array slots, or the array access throws.
      val i3 = (i xor i2 xor 0x7ff6) and 0xffff
      if (stringCache[i3] == null) {
        val cs = encodedStrings[i3].toCharArray()
        val i5 = switchTable.getOrElse(cs[0].code and 0xff) { 128 }
        val i6 = i1 xor i2
        // Wraps into 0..255, e.g. a low byte of 10 with i5 = 20 gives -10 + 256 = 246.
        var i7 = (i6 and 0xff) - i5
        if (i7 < 0) {
          i7 += 256
        }
        var i8 = ((i6 and 0xffff) ushr 8) - i5
        if (i8 < 0) {
          i8 += 256
        }
        // Even and odd positions use separate keys, and each key is rotated right by 3 bits and
        // mixed with the character just decoded, so characters must be processed in order.
        for (i9 in cs.indices) {
          val c = cs[i9]
          if (i9 % 2 == 0) {
            cs[i9] = (c.code xor i7).toChar()
            i7 = ((i7 ushr 3) or (i7 shl 5) xor cs[i9].code) and 0xff
          }
          else {
            cs[i9] = (c.code xor i8).toChar()
            i8 = ((i8 ushr 3) or (i8 shl 5) xor cs[i9].code) and 0xff
          }
        }
        stringCache[i3] = String(cs).intern()
      }
      return stringCache[i3]!!
    }
  }

}
