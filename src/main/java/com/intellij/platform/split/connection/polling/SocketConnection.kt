/*
 * Watches a SocketChannel through its connect attempt and then its connection, and reports the
 * state through the observable connected property. The constructor checks that the channel is open
 * and logs every change of connected. It then launches runConnectLoop on Dispatchers.IO for the
 * given lifetime, with closeOnCancel(job) as the callback that cancels the loop and closes the
 * channel. runConnectLoop moves the state to Failed, Active or Disconnected, and the companion's
 * decode supplies the log and error text from a cached string table.
 */
package com.intellij.platform.split.connection.polling

import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.platform.split.connection.settings.ConnectionSettings
import com.intellij.platform.split.connection.kinds.Active
import com.intellij.platform.split.connection.kinds.Disconnected
import com.intellij.platform.split.connection.kinds.Failed
import com.intellij.platform.split.connection.kinds.ObservableProperty
import com.intellij.platform.split.connection.polling.SocketConnectionLogHolder.Companion.logger
import com.jetbrains.rd.platform.codeWithMe.util.launchAndJoinOnTerminationWithSoftCancellation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseWithPrev
import java.io.IOException
import java.nio.channels.ByteChannel
import java.nio.channels.SocketChannel
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.runInterruptible

internal class SocketConnection(
  lifetime: Lifetime,
  name: String,
  private val channel: SocketChannel,
) : Endpoint {
  /**
   * The given name gets a decoded prefix, and every log line below starts with this value.
   */
  override val name = decode(-18443231, 18441371, INIT_KEY) + name
  override val connected = ObservableProperty()
  override val byteChannel: ByteChannel = channel

  init {
    // Construction fails with IllegalArgumentException if the channel is already closed.
    require(channel.isOpen) {
      this.name + decode(-18443226, 18424689, INIT_KEY) + javaClass.simpleName + decode(-18443225, 18440643, INIT_KEY)
    }

    // Each log entry describes both the previous and the new state.
    connected.adviseWithPrev(lifetime) { prev, next ->
      logger.info(describeTransition(prev.asNullable, next))
    }

    // Runs runConnectLoop for the lifetime, bounded by the configured termination timeout; the
    // callback given here cancels the loop's job and closes the channel.
    lifetime.launchAndJoinOnTerminationWithSoftCancellation(
      decode(-18443228, -18447682, INIT_KEY),
      ConnectionSettings.terminationTimeout().value(),
      { job -> closeOnCancel(job) },
      Dispatchers.IO,
    ) { runConnectLoop() }
  }

  private
  /**
   * Drives connected through its states: Failed if finishConnect throws or the channel closes
   * before connecting, Active once connected, Disconnected when the connection drops. Any other
   * error also ends in Failed, while cancellation is rethrown.
   */
  suspend fun runConnectLoop() {
    var connectWaitDelay = 10.milliseconds
    var pollDelay = 50.milliseconds

    try {
      logger.debug { name + decode(-351663213, 351653651, LOOP_KEY) }
      try {
        logger.trace { name + decode(-351663204, 351659610, LOOP_KEY) }
        // runInterruptible lets coroutine cancellation interrupt a blocked finishConnect; any
        // throwable here sets Failed and returns without rethrowing.
        runInterruptible { channel.finishConnect() }
      }
      catch (e: Throwable) {
        logger.warn(name + decode(-351663203, 351663100, LOOP_KEY), e)
        connected.set(Failed(e))
        return
      }
      logger.trace { name + decode(-351663202, 351649949, LOOP_KEY) }

      // Wait until the pending connection completes or the channel gets closed.
      while (!channel.isConnected && channel.isOpen) {
        // Checks every 10 ms, because finishConnect can return while the connection is still
        // pending.
        delay(connectWaitDelay)
      }
      if (!channel.isOpen) {
        logger.trace { name + decode(-351663201, -351637243, LOOP_KEY) }
        // A close before connecting is reported as Failed with an IOException rather than
        // Disconnected, since the state never became Active.
        connected.set(Failed(IOException(decode(-351663208, -351638560, LOOP_KEY))))
        return
      }
      logger.debug { name + decode(-351663207, -351638994, LOOP_KEY) }
      connected.set(Active)
      logger.debug { name + decode(-351663206, 351643164, LOOP_KEY) }

      // Poll until the connection drops.
      try {
        // Checks every 50 ms and stops once isConnected turns false.
        while (channel.isConnected) {
          delay(pollDelay)
        }
      }
      catch (e: Throwable) {
        logger.debug { name + decode(-351663228, -351663230, LOOP_KEY) }
        // Disconnected is set before rethrowing, so cancellation never leaves the state Active; a
        // non-cancellation error then reaches the outer catch and becomes Failed, as in Active to
        // Disconnected to Failed.
        connected.set(Disconnected)
        throw e
      }
      logger.debug { name + decode(-351663205, -351664395, LOOP_KEY) }
      connected.set(Disconnected)
      logger.debug { name + decode(-351663227, -351641975, LOOP_KEY) }
    }
    catch (e: CancellationException) {
      logger.debug { name + decode(-351663226, -351649935, LOOP_KEY) }
      // Rethrowing keeps the coroutine cancelled instead of recording the cancellation as Failed.
      throw e
    }
    catch (e: Throwable) {
      logger.warn(name + decode(-351663225, -351640593, LOOP_KEY) + e.message, e)
      connected.set(Failed(e))
    }
  }

  private
  fun closeOnCancel() {
    // The isOpen check makes a repeated call skip the close; cancellation exceptions propagate,
    // and any other close error is only logged.
    if (channel.isOpen) {
      try {
        channel.close()
      }
      catch (e: ProcessCanceledException) {
        throw e
      }
      catch (e: CancellationException) {
        throw e
      }
      catch (e: Throwable) {
        logger.warn(null, e)
      }
    }
  }

  private
  fun closeOnCancel(job: Job) {
    // Cancels the loop's job first, then closes the channel.
    job.cancel()
    closeOnCancel()
  }

  companion object {
    /**
     * Both are truncated to Int and passed as the salt to decode: INIT_KEY for text built in init
     * and LOOP_KEY for text in runConnectLoop.
     */
    private val INIT_KEY = 5012208404945L.toInt()
    private val LOOP_KEY = 107150492456551L.toInt()

    // Per-position XOR mask used when unpacking the packed string table.
    private val UNPACK_MASK = intArrayOf(84, 11, 10, 54, 6, 28, 22)

    // Start key for decoding, picked by the low byte of the encrypted string's first char.
    private val KEY_TABLE = intArrayOf(
      126, 36, 53, 44, 243, 155, 21, 4, 134, 182,
      249, 6, 102, 70, 241, 40, 220, 91, 173, 109,
      124, 90, 79, 67, 187, 138, 62, 23, 112, 74,
      141, 211, 246, 17, 52, 51, 92, 233, 223, 71,
      10, 202, 113, 169, 218, 84, 195, 189, 225, 149,
      87, 81, 41, 251, 177, 215, 186, 137, 25, 197,
      162, 237, 231, 42, 159, 29, 179, 250, 192, 77,
      108, 190, 165, 132, 172, 200, 22, 207, 117, 180,
      1, 201, 66, 213, 57, 13, 198, 114, 86, 2,
      255, 156, 69, 11, 19, 85, 94, 123, 131, 116,
      209, 20, 235, 129, 160, 95, 64, 93, 174, 167,
      55, 143, 166, 226, 82, 139, 130, 232, 154, 45,
      222, 148, 234, 75, 72, 73, 219, 15, 210, 239,
      244, 5, 229, 24, 35, 171, 63, 43, 56, 221,
      31, 50, 39, 146, 98, 128, 181, 245, 212, 88,
      133, 60, 205, 194, 158, 125, 120, 199, 18, 80,
      89, 7, 9, 151, 150, 184, 122, 238, 101, 37,
      127, 47, 135, 204, 97, 208, 228, 100, 178, 46,
      76, 83, 191, 107, 26, 105, 175, 164, 136, 34,
      253, 104, 49, 147, 224, 193, 144, 32, 99, 247,
      170, 118, 240, 96, 106, 59, 12, 206, 188, 252,
      61, 203, 78, 254, 65, 142, 230, 196, 161, 28,
      168, 111, 115, 183, 119, 54, 48, 140, 8, 157,
      58, 217, 121, 242, 163, 227, 176, 214, 145, 248,
      185, 152, 216, 30, 68, 103, 33, 16, 0, 236,
      27, 110, 153, 38, 14, 3,
    )

    /**
     * encrypted holds the unpacked table, and decoded caches results under the same index, staying
     * null until first use.
     */
    private val encrypted: Array<String?>
    private val decoded: Array<String?>

    init {
      val strings = arrayOfNulls<String>(24)
      val count = unpack(strings, 0, "", 8, 92)
      unpack(strings, count, "", 7, 125)
      encrypted = strings
      decoded = arrayOfNulls(24)
    }

    // Splits a packed blob of length-prefixed segments into the table, unmasking each segment.
    private fun unpack(out: Array<String?>, start: Int, packed: String, firstLength: Int, key: Int): Int {
      var count = start
      var length = firstLength
      var pos = 0
      while (true) {
        val chars = packed.substring(pos, pos + length).toCharArray()
        for (k in chars.indices) {
          // Each char is XORed with key combined with the mask entry for its position modulo 7.
          chars[k] = (chars[k].code xor (key xor UNPACK_MASK[k % 7])).toChar()
        }
        out[count++] = String(chars).intern()
        pos += length
        if (pos >= packed.length) {
          return count
        }
        // The char after a segment gives the next segment's length; the returned count is the next
        // free slot, which init passes as start to the second call.
        length = packed[pos].code
        pos++
      }
    }

    private fun decode(id: Int, seed: Int, salt: Int): String {
      // The low 16 bits of id xor salt xor 0x5df3 select the slot, and the cache means each slot
      // is decoded at most once.
      val index = (id xor salt xor 0x5df3) and 0xffff
      decoded[index]?.let { return it }

      val chars = encrypted[index]!!.toCharArray()
      val base = KEY_TABLE[chars[0].code and 0xff]
      val mixed = seed xor salt
      // Two 8-bit keys come from the low and second bytes of seed xor salt, each minus base and
      // wrapped into 0..255; for example, low byte 16 with base 20 gives -4, which becomes 252.
      var evenKey = (mixed and 0xff) - base
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - base
      if (oddKey < 0) {
        oddKey += 256
      }
      for (k in chars.indices) {
        if (k % 2 == 0) {
          chars[k] = (chars[k].code xor evenKey).toChar()
          // Rotates the key right by 3 within 8 bits and XORs in the char just decoded, so later
          // keys depend on earlier output; for example, key 1 rotates to 32.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[k].code) and 0xff
        }
        else {
          chars[k] = (chars[k].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[k].code) and 0xff
        }
      }
      // Interned and stored, so later calls with the same slot return this same instance.
      val result = String(chars).intern()
      decoded[index] = result
      return result
    }
  }
}
