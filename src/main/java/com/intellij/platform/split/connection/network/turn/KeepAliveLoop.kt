/*
 * Keeps a TURN allocation and its channel bindings alive by waking every refreshDelay while the
 * given lifetime is alive and refreshing whatever the client reports as due. invoke drives the
 * loop and turns every exception into a log entry, so it returns normally instead of propagating.
 * refreshChannels reads the client's active allocation, refreshes it first when required, then
 * re-binds each peer channel that needs it. Log messages are held encoded in the companion and
 * decoded on first use into a per-slot cache.
 */
package com.intellij.platform.split.connection.network.turn

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import kotlin.time.Duration
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import org.ice4j.Transport
import org.ice4j.TransportAddress

internal class KeepAliveLoop(
  private val client: TurnClient,
  private val lifetime: Lifetime,
  private val refreshDelay: Duration,
) {
  /**
   * The lifetime is checked only before each delay, so one refresh can still run after the
   * lifetime ends during a wait; the first refresh happens one full refreshDelay after start.
   */
  suspend operator fun invoke(coroutineScope: CoroutineScope) {
    try {
      // The flag is set before the first delay, so the client sees the loop as running even before
      // any refresh has happened.
      client.isKeepAliveThreadRunning.set(true)
      logger.info(decodeString(1314501030 - 33974, -1314501030 + 17210, STRING_KEY.toInt()))
      while (lifetime.isAlive) {
        delay(refreshDelay)
        refreshChannels()
      }
      logger.info(decodeString(1314501030 - 33965, -1314501030 + 41905, STRING_KEY.toInt()))
    }
    catch (_: InterruptedException) {
      logger.info(decodeString(1314501030 - 33964, 1314501030 - 25935, STRING_KEY.toInt()))
    }
    catch (_: CancellationException) {
      logger.info(decodeString(1314501030 - 33963, 1314501030 - 35997, STRING_KEY.toInt()))
    }
    catch (t: Throwable) {
      logger.error(decodeString(1314501030 - 33962, -1314501030 + 23961, STRING_KEY.toInt()) + t.message, t)
    }
  }

  /**
   * Any failure inside one pass is logged and swallowed, so a single failed refresh does not stop
   * the outer loop.
   */
  private suspend fun refreshChannels() {
    if (logger.isDebugEnabled) logger.debug(decodeString(1314501030 - 33973, 1314501030 - 19178, STRING_KEY.toInt()))

    val alloc = client.activeAllocationOrNull
    if (logger.isDebugEnabled) logger.debug(decodeString(1314501030 - 33972, 1314501030 - 12884, STRING_KEY.toInt()) + alloc?.relayedAddress)

    // With no allocation or a dead one there is nothing to refresh; the pass ends and the loop
    // tries again after the next delay.
    if (alloc == null) {
      logger.info(decodeString(1314501030 - 33971, -1314501030 + 45306, STRING_KEY.toInt()))
      return
    }

    if (alloc.lifetime.isNotAlive) {
      logger.info(decodeString(1314501030 - 33970, -1314501030 + 28001, STRING_KEY.toInt()))
      return
    }

    try {
      // The allocation is refreshed before any channel is re-bound, so bindings are renewed
      // against a current allocation.
      if (alloc.isRefreshRequired) {
        client.refreshAllocation()
      }
      if (logger.isDebugEnabled) logger.debug(decodeString(1314501030 - 33969, 1314501030 - 31110, STRING_KEY.toInt()))

      // Each peer whose binding is due gets channelBind with its existing channel number and a UDP
      // transport address, which renews the binding rather than creating a new one.
      client.socket.peersByChannel.values.forEach { peerInfo ->
        if (peerInfo.isRefreshRequired) {
          client.channelBind(
            peerInfo.channelNumber,
            TransportAddress(peerInfo.peerAddress, Transport.UDP),
          )
        }
      }
    }
    catch (e: TurnError) {
      logger.error(decodeString(1314501030 - 33967, -1314501030 + 42769, STRING_KEY.toInt()) + e.message, e)
    }
    catch (t: Throwable) {
      logger.error(decodeString(1314501030 - 33966, -1314501030 + 18769, STRING_KEY.toInt()) + t.message, t)
    }
  }

  private companion object {
    private val logger = TurnClient.logger

    /**
     * Callers pass STRING_KEY.toInt(), so only its low 32 bits take part in decoding.
     */
    private const val STRING_KEY = 59611165577765L

    // Per-position XOR masks used when unpacking the stored string chunks.
    private val CHUNK_KEYS = intArrayOf(101, 127, 41, 36, 102, 91, 113)

    // Substitution table selected by the first character of an encoded string.
    private val SHIFT_TABLE = intArrayOf(
      149, 54, 90, 80, 180, 232, 245, 76, 191, 85, 37, 139, 237, 51, 142, 98,
      66, 231, 26, 156, 153, 4, 53, 210, 62, 77, 144, 40, 83, 202, 10, 124,
      44, 11, 198, 18, 136, 6, 224, 34, 255, 250, 21, 201, 13, 102, 125, 118,
      97, 126, 87, 46, 251, 24, 39, 212, 164, 115, 122, 248, 146, 75, 185, 143,
      88, 192, 42, 155, 138, 200, 162, 196, 221, 128, 234, 73, 204, 188, 132, 0,
      89, 57, 103, 82, 205, 33, 111, 38, 165, 190, 96, 182, 7, 65, 94, 48,
      27, 209, 167, 104, 71, 129, 127, 233, 22, 186, 114, 84, 117, 208, 169, 223,
      235, 243, 131, 63, 92, 145, 177, 107, 217, 178, 59, 225, 137, 254, 36, 171,
      50, 207, 133, 154, 135, 78, 120, 64, 67, 166, 216, 28, 25, 93, 240, 19,
      110, 215, 134, 195, 199, 70, 158, 176, 52, 241, 8, 99, 203, 163, 151, 222,
      2, 130, 32, 181, 193, 29, 30, 106, 150, 74, 101, 47, 86, 230, 184, 173,
      170, 105, 228, 20, 113, 244, 183, 229, 168, 174, 213, 121, 15, 23, 253, 247,
      68, 55, 214, 17, 109, 252, 119, 61, 56, 58, 116, 211, 189, 69, 112, 179,
      194, 49, 238, 227, 218, 239, 152, 236, 197, 246, 12, 187, 79, 60, 81, 72,
      219, 45, 91, 160, 147, 35, 9, 100, 43, 1, 31, 249, 206, 5, 148, 16,
      220, 172, 41, 161, 175, 226, 242, 140, 95, 14, 3, 157, 159, 141, 123, 108,
    )

    /**
     * Companion properties initialize in declaration order, so this call must stay below
     * CHUNK_KEYS, which unpackStrings reads.
     */
    private val encodedStrings: Array<String?> = unpackStrings()
    private val decodedStrings = arrayOfNulls<String>(14)

    // Each data block is a sequence of length-prefixed chunks; the first chunk's length is given separately.
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(14)
      var count = 0
      for ((data, firstLength, mask) in listOf(Triple("", '8', 1), Triple("", '=', 40))) {
        var length = firstLength.code
        var offset = 0
        while (true) {
          // Each chunk is XORed position by position with CHUNK_KEYS cycled every 7 characters and
          // combined with the block's mask.
          val chars = data.substring(offset, offset + length).toCharArray()
          for (j in chars.indices) {
            chars[j] = (chars[j].code xor (mask xor CHUNK_KEYS[j % 7])).toChar()
          }
          strings[count++] = String(chars).intern()
          offset += length
          if (offset >= data.length) break
          // After a chunk, the next character is read as the following chunk's length and skipped
          // before reading that chunk.
          length = data[offset].code
          offset++
        }
      }
      return strings
    }

    // Strings are kept encoded and decoded lazily on first use.
    private fun decodeString(index: Int, seed: Int, key: Int): String {
      // The slot comes from index XOR key XOR a constant, kept to 16 bits; it must land inside the
      // 14-entry arrays.
      val slot = (index xor key xor 0x7ed5) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        val shift = SHIFT_TABLE[chars[0].code and 0xff]
        val mixed = seed xor key
        // Subtracting the shift can go negative and is wrapped back into 0..255; for example 10
        // minus 200 gives -190, which becomes 66.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate keys; after each character, its key is rotated right
        // by 3 bits within a byte and XORed with the decoded character, so each output depends on
        // earlier characters of the same parity.
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            evenKey = ((evenKey ushr 3) or (evenKey shl 5) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = ((oddKey ushr 3) or (oddKey shl 5) xor chars[j].code) and 0xff
          }
        }
        // The decoded text is cached in its slot, so later calls with the same arguments skip
        // decoding.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }
}
