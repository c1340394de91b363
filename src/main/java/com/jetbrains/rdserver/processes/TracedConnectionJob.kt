/*
 * Runs one connection attempt inside an OpenTelemetry span from the RDCT tracer, bounded by a
 * timeout. A connection that arrives in time goes to the connector; if the timeout expires, a
 * warning naming the transport and address is logged. The span is ended on every exit path and
 * marked ERROR for any failure except cancellation. Span names and log text come from a private
 * string table, which unmasks its blobs at init and decodes each entry on first use, caching the
 * result.
 */
package com.jetbrains.rdserver.processes

import com.intellij.platform.diagnostic.telemetry.IJTracer
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.coroutines.ConnectionLog
import com.intellij.platform.split.connection.i.F.i.g
import com.intellij.platform.split.connection.w.w.i.e
import com.intellij.remoteDev.tracing.RDCT
import com.jetbrains.rd.platform.protocol.EdtScheduler
import com.jetbrains.rd.util.lifetime.Lifetime
import io.opentelemetry.api.trace.SpanBuilder
import io.opentelemetry.api.trace.StatusCode
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CancellationException

/**
 * Runs a connection job wrapped in a tracing span.
 */
class TracedConnectionJob(
  private val lifetimeOwner: Lifetime,
  private val transportType: TransportType,
  private val address: String,
  private val connector: ConnectionService,
  private val trusted: Boolean,
  /** Passed to the timed action together with a nested lifetime. */
  private val listener: g,
) {
  /** Executes the tracing job. */
  suspend fun run() {
    val tracer: IJTracer = TelemetryManager.getTracer(RDCT)
    val connectionJobSpan = EncryptedStrings.decode(-82909705, -82927711, STRING_KEY)
    // a separate span that is started and ended at once
    tracer.spanBuilder(connectionJobSpan + EncryptedStrings.decode(-82909706, 82920129, STRING_KEY)).startSpan().end()
    // The long-lived span uses the same name as the instant marker span above, but it lives for
    // the whole attempt.
    val spanBuilder: SpanBuilder = tracer.spanBuilder(connectionJobSpan)
    val parentSpan = spanBuilder.startSpan()
    try {
      // Making the span current lets spans started inside the timed action attach to it as
      // children.
      parentSpan.makeCurrent().use {
        // The nested lifetime goes only to the timed action, while the connector below receives
        // the outer lifetimeOwner.
        val lifetime = lifetimeOwner.createNested()
        val connectionTimeout = e.g().F()
        // withTimeoutOrNull cancels the action and yields null once the bound expires, so a null
        // result is treated as a timeout.
        val connection = withTimeoutOrNull(connectionTimeout) {
          TimeoutAction(listener, lifetime).invoke(this)
        }
        if (connection == null) {
          ConnectionLog.logger.warn(
            EncryptedStrings.decode(-82909709, -82909645, STRING_KEY) + transportType +
                    EncryptedStrings.decode(-82909710, 82919972, STRING_KEY) + address +
                    EncryptedStrings.decode(-82909711, 82914330, STRING_KEY)
          )
        } else {
          // EdtScheduler is passed to the connector together with the outer lifetime and the
          // trusted flag.
          connector.handleConnection(lifetimeOwner, connection, EdtScheduler, trusted)
        }
      }
    }
    catch (ex: CancellationException) {
      // cancellation is not marked as an error on the span
      throw ex
    }
    catch (ex: Throwable) {
      // Only non-cancellation failures reach this point, so only they mark the span as failed
      // before being rethrown.
      parentSpan.setStatus(StatusCode.ERROR)
      throw ex
    }
    finally {
      // Ending the span in finally closes it on success, timeout, failure and cancellation alike.
      parentSpan.end()
    }
  }
}

private const val STRING_KEY = -82933639

/** Decodes the string constants used by [TracedConnectionJob]. */
private object EncryptedStrings {
  /**
   * These seven masks repeat by character position, so the mask for position 9 is CHUNK_MASKS[2].
   */
  private val CHUNK_MASKS = intArrayOf(24, 47, 65, 37, 42, 107, 69)

  private val SEED_TABLE = intArrayOf(
    159, 5, 165, 113, 255, 230, 195, 76, 254, 13,
    61, 143, 169, 83, 116, 216, 93, 212, 253, 144,
    69, 236, 66, 48, 17, 47, 171, 250, 130, 114,
    16, 15, 29, 121, 6, 243, 127, 242, 62, 67,
    18, 252, 63, 160, 204, 133, 84, 54, 96, 136,
    122, 123, 206, 128, 109, 215, 142, 176, 42, 45,
    226, 78, 73, 118, 68, 231, 88, 99, 22, 187,
    90, 191, 131, 138, 192, 14, 38, 105, 51, 33,
    55, 181, 196, 184, 229, 219, 183, 107, 101, 246,
    156, 77, 95, 41, 154, 146, 100, 218, 0, 227,
    223, 211, 120, 221, 251, 137, 23, 81, 31, 111,
    92, 110, 11, 60, 239, 9, 189, 20, 149, 4,
    36, 190, 147, 125, 2, 115, 237, 87, 79, 53,
    168, 102, 40, 12, 174, 247, 214, 170, 34, 163,
    201, 46, 86, 199, 108, 71, 26, 126, 193, 148,
    240, 157, 172, 135, 39, 152, 141, 44, 207, 188,
    35, 244, 145, 161, 235, 72, 232, 166, 220, 70,
    233, 65, 140, 8, 194, 153, 19, 103, 222, 197,
    198, 43, 3, 52, 180, 27, 164, 167, 82, 64,
    205, 30, 21, 124, 225, 162, 234, 94, 59, 241,
    158, 185, 37, 228, 25, 186, 173, 175, 249, 91,
    179, 150, 112, 24, 245, 106, 182, 98, 178, 104,
    117, 75, 97, 58, 208, 209, 32, 119, 10, 50,
    7, 132, 200, 57, 139, 155, 213, 134, 202, 203,
    238, 28, 217, 85, 49, 56, 80, 177, 74, 210,
    224, 248, 1, 151, 89, 129,
  )

  /**
   * Slots are filled at init by readChunks; decode fills the matching decoded slot the first time
   * that index is requested.
   */
  private val encoded: Array<String?> = arrayOfNulls(8)
  private val decoded: Array<String?> = arrayOfNulls(8)

  init {
    val count = readChunks("", 33, 47, 0)
    readChunks("", 20, 4, count)
  }

  /** Splits a length-prefixed blob into chunks and unmasks each one; returns the next free slot. */
  private fun readChunks(blob: String, firstLength: Int, key: Int, start: Int): Int {
    // position starts at -1 because each pass increments it first, skipping the length character
    // that comes before every chunk after the first.
    var count = start
    var position = -1
    var chunkLength = firstLength
    while (true) {
      position++
      val chars = blob.substring(position, position + chunkLength).toCharArray()
      var index = 0
      do {
        // Each character is XORed with the chunk key combined with its position mask.
        chars[index] = (chars[index].code xor (key xor CHUNK_MASKS[index % 7])).toChar()
        index++
      } while (index < chars.size)
      encoded[count++] = String(chars).intern()
      position += chunkLength
      if (position >= blob.length) {
        return count
      }
      // The character right after a chunk holds the length of the next chunk.
      chunkLength = blob[position].code
    }
  }

  fun decode(selector: Int, seed: Int, key: Int): String {
    // The selector and key are folded together and masked to 16 bits to pick the table slot.
    val index = (selector xor key xor 0x6d8e) and 0xffff
    if (decoded[index] == null) {
      val chars = encoded[index]!!.toCharArray()
      // The first encoded character, cut to a byte, picks a table value that is subtracted from
      // both running keys.
      val tableValue = SEED_TABLE[chars[0].code and 0xff]
      val mixed = seed xor key
      // The low byte of seed xor key feeds even positions, and the next byte feeds odd positions.
      // A negative difference wraps into 0..255, for example 10 - 30 = -20 becomes 236.
      var evenKey = (mixed and 0xff) - tableValue
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - tableValue
      if (oddKey < 0) {
        oddKey += 256
      }
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // The key is rotated right by 3 within a byte and XORed with the decoded character, so
          // each even character depends on the one before it. For example, a key of 1 rotates to
          // 32.
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      decoded[index] = String(chars).intern()
    }
    return decoded[index]!!
  }
}
