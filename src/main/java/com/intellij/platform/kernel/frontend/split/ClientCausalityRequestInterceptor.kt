/*
 * Adds causality metadata to outgoing RPC call requests and waits on causality metadata that comes
 * back in call results. Before a request is sent, a compressed client vector clock from the bound
 * database context is attached to it, each value JSON-encoded under its own metadata key. So is
 * the id of the last queued async request from a live frontend session. When a result arrives, a
 * clock found in its metadata is awaited before handling continues, and a timeout is logged and
 * rethrown as RpcCausalityTimeout. Metadata keys and log texts come from a string table kept in
 * the object and decoded on first use.
 */
package com.intellij.platform.kernel.frontend.split

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.platform.codeWithMe.patchEngine.PatchEngineSynchronizationData
import com.jetbrains.rdclient.client.getFrontendSessionOrNull
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.rhizomedb.DbContext
import fleet.kernel.Transactor
import fleet.kernel.TimedOutWaitingForClockException
import fleet.kernel.await
import fleet.kernel.db
import fleet.kernel.rebase.getClientClock
import fleet.rpc.client.RpcCausalityTimeout
import fleet.rpc.client.RpcInterceptor
import fleet.rpc.core.RpcMessage.CallRequest
import fleet.rpc.core.RpcMessage.CallResult
import fleet.util.CompressedVectorClock
import fleet.util.WithoutCausalityContextElement
import fleet.util.logging.KLoggers
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlin.coroutines.coroutineContext

internal object ClientCausalityRequestInterceptor : RpcInterceptor {

  override suspend fun interceptCallRequest(request: CallRequest): CallRequest {
    // The clock goes on first, then the patch-engine data. Each step returns the request unchanged
    // when its precondition fails, so the request may carry either entry, both or neither.
    return request.withClock().withPatchEngine()
  }

  private suspend fun CallRequest.withClock(): CallRequest {
    if (coroutineContext[WithoutCausalityContextElement] != null) {
      // skip interception, propagation of causality tokens is disabled
      return this
    }
    // getClientClock is reached through db(), which needs a bound DbContext, so without one the
    // request goes out with no clock.
    if (!DbContext.isBound()) {
      return this
    }
    val clock = db().getClientClock() ?: return this
    // The nullable clock serializer is the same one interceptCallResult decodes with, so both
    // directions use one JSON shape.
    val element = Json.encodeToJsonElement<CompressedVectorClock?>(
      serializer = clockSerializer,
      value = clock.compressed(),
    )
    // copy leaves the original request untouched, and map plus replaces any entry already stored
    // under the same key.
    return copy(
      meta = meta + (decryptString(-715435547, -715456068, 11292184457106L.toInt()) to element),
    )
  }
  private val clockSerializer: KSerializer<CompressedVectorClock?> = CompressedVectorClock.serializer().nullable

  private fun CallRequest.withPatchEngine(): CallRequest {
    val application = ApplicationManager.getApplication()
    val frontendClientAppSession: ClientAppSession = getFrontendSessionOrNull(application) ?: return this
    // A disposed session is skipped the same way as a missing one, and no executor is looked up.
    if (frontendClientAppSession.isDisposed) return this
    
    val frontendAsyncRequestExecutor = FrontendAsyncRequestExecutor.getInstance(frontendClientAppSession)
    val requestId = frontendAsyncRequestExecutor.lastQueuedRequest
    // A value of -1 means no request has been queued, and then no patch-engine entry is added.
    if (requestId == -1L) return this
    
    val patchEngineSynchronizationData = PatchEngineSynchronizationData(requestId)
    val element = Json.encodeToJsonElement<PatchEngineSynchronizationData?>(
      serializer = patchEngineSerializer,
      value = patchEngineSynchronizationData
    )
    return copy(
      meta = meta + (decryptString(991937760 - 23398, 991902502, 27409489368847L.toInt()) to element),
    )
  }

  private val patchEngineSerializer: KSerializer<PatchEngineSynchronizationData?> = PatchEngineSynchronizationData.serializer().nullable

  override suspend fun interceptCallResult(
    displayName: String,
    result: CallResult,
  ) {
    val stringKey = 122090253574822L.toInt()
    // A result without this key, or with a JSON null under it, returns at once without waiting.
    val element = result.meta[decryptString(-1513203150 - 15710, 1513203150 + 9637, stringKey)] ?: return
    val clock = Json.decodeFromJsonElement(clockSerializer, element) ?: return
    log.trace {
      decryptString(-1513203150 - 15709, 1513203150 + 9880, stringKey) + coroutineContext[Transactor] +
      decryptString(-1513203150 - 15708, 1513203150 + 15174, stringKey) + clock
    }
    try {
      clock.await()
    }
    catch (e: TimedOutWaitingForClockException) {
      log.warn(e) { displayName + decryptString(-1513203150 - 15707, -1513203150 - 2714, stringKey) }
      // The timeout is wrapped in an RPC-level exception with the original as its cause, after a
      // warning that names the call.
      throw RpcCausalityTimeout(decryptString(-1513203150 - 15706, 1513203150 + 5282, stringKey), e)
    }
  }

  private val log = KLoggers.logger(ClientCausalityRequestInterceptor::class)

  // String table, unpacked from two blobs at initialization and decrypted lazily per entry
  private val encodedStrings: Array<String?> = decodeStringBlobs()
  /**
   * This cache is indexed by the same slot as encodedStrings, and null marks an entry not yet
   * decrypted.
   */
  private val decodedStrings: Array<String?> = arrayOfNulls(10)

  /**
   * It has 256 entries, indexed by the low byte of an entry's first char, so every index from 0 to
   * 255 is covered.
   */
  private val keyShiftTable = intArrayOf(
    244, 18, 134, 73, 178, 232, 19, 142, 117, 193,
    17, 196, 87, 158, 12, 247, 250, 154, 233, 164,
    44, 187, 14, 246, 27, 190, 107, 212, 234, 70,
    114, 25, 29, 214, 238, 58, 109, 10, 120, 78,
    54, 28, 248, 179, 173, 128, 144, 138, 85, 82,
    69, 213, 230, 221, 216, 149, 99, 185, 198, 125,
    153, 139, 167, 71, 24, 174, 7, 192, 169, 84,
    254, 189, 38, 165, 112, 151, 48, 86, 131, 26,
    80, 123, 242, 157, 56, 66, 96, 146, 215, 94,
    175, 202, 88, 98, 15, 249, 205, 225, 126, 129,
    186, 226, 35, 132, 171, 209, 148, 4, 200, 223,
    163, 199, 147, 170, 115, 59, 63, 243, 203, 182,
    46, 219, 61, 127, 235, 152, 92, 239, 91, 166,
    60, 67, 194, 55, 34, 195, 102, 113, 43, 240,
    227, 156, 162, 72, 118, 122, 5, 47, 208, 140,
    188, 13, 89, 251, 52, 101, 218, 168, 124, 130,
    180, 62, 9, 41, 121, 206, 201, 161, 95, 81,
    136, 204, 3, 210, 229, 30, 119, 241, 100, 255,
    104, 45, 79, 106, 20, 143, 137, 191, 32, 77,
    90, 11, 224, 110, 2, 237, 31, 68, 33, 53,
    39, 74, 252, 83, 141, 231, 150, 197, 184, 108,
    22, 111, 76, 16, 40, 105, 37, 50, 159, 145,
    57, 177, 181, 42, 51, 207, 0, 49, 222, 21,
    220, 155, 253, 64, 6, 116, 133, 65, 172, 8,
    228, 245, 36, 183, 160, 93, 236, 103, 217, 1,
    75, 23, 176, 211, 135, 97,
  )

  /**
   * The second blob continues at the count returned by the first, so entries fill consecutive
   * slots of the ten-slot array.
   */
  private fun decodeStringBlobs(): Array<String?> {
    val strings = arrayOfNulls<String>(10)
    var count = 0
    count = decodeBlob("", 47, 67, strings, count)
    decodeBlob("", 39, 103, strings, count)
    return strings
  }

  // Each chunk after the first is preceded by a char holding its length
  private fun decodeBlob(blob: String, firstLength: Int, key: Int, out: Array<String?>, start: Int): Int {
    val mask = intArrayOf(50, 56, 68, 82, 93, 68, 95)
    var count = start
    var length = firstLength
    var offset = 0
    while (true) {
      val chars = blob.substring(offset, offset + length).toCharArray()
      for (j in chars.indices) {
        // The mask cycles every seven chars; for example, with key 67 the char at j=8 uses
        // mask[1]=56 and is xored with 67 xor 56 = 123.
        chars[j] = (chars[j].code xor (key xor mask[j % 7])).toChar()
      }
      out[count++] = String(chars).intern()
      offset += length
      if (offset >= blob.length) return count
      // The char right after a chunk holds the next chunk's length and is skipped before that
      // chunk is read.
      length = blob[offset].code
      offset++
    }
  }

  private fun decryptString(index: Int, seed: Int, key: Int): String {
    // The slot is the low 16 bits of index, key and a fixed constant xored together, so callers
    // must pass matching pairs.
    val slot = (index xor key xor 0xfffffe76.toInt()) and 0xffff
    // Later calls for a slot that is already filled reuse the cached string without decrypting
    // again.
    decodedStrings[slot]?.let { return it }
    val chars = encodedStrings[slot]!!.toCharArray()
    val shift = keyShiftTable[chars[0].code and 0xff]
    val mixed = seed xor key
    // The low and second bytes of seed xor key each minus shift, wrapped into 0..255, give
    // separate keys for even and odd positions; for example, low byte 10 with shift 30 gives -20,
    // which becomes 236.
    var evenKey = (mixed and 0xff) - shift
    if (evenKey < 0) evenKey += 256
    var oddKey = ((mixed and 0xffff) ushr 8) - shift
    if (oddKey < 0) oddKey += 256
    for (j in chars.indices) {
      if (j % 2 == 0) {
        chars[j] = (chars[j].code xor evenKey).toChar()
        // The key is rotated right by three within eight bits and xored with the char just
        // decoded, so for example evenKey 1 becomes 32 xor that char, and each char depends on all
        // earlier chars of the same parity.
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
      }
      else {
        chars[j] = (chars[j].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
      }
    }
    val decoded = String(chars).intern()
    decodedStrings[slot] = decoded
    return decoded
  }
}
