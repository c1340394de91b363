/*
 * Makes writes to a byte channel asynchronous: write puts the caller's remaining bytes on a queue
 * and returns at once, and a daemon thread started in the constructor batches queued buffers into
 * gathering writes on the wrapped channel. Reads and close go straight to the wrapped channel. The
 * caller and the flush thread share the pending queue and the failure reference; once
 * recordFailure stores an error, the flush loop stops and write throws that error. When the
 * lifetime terminates, a pooled task waits for the flush thread, interrupts it and waits again.
 * Log text comes from the string table in the companion object.
 */
package com.intellij.platform.split.connection.buffered

import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.trace
import com.intellij.platform.split.connection.polling.Named
import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.rd.platform.util.copyRemaining
import com.jetbrains.rd.util.RdDefaultErrorLoggerHolder
import com.jetbrains.rd.util.error
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import java.nio.ByteBuffer
import java.nio.channels.ByteChannel
import java.nio.channels.ClosedByInterruptException
import java.nio.channels.ClosedChannelException
import java.nio.channels.GatheringByteChannel
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlin.time.Duration
import kotlin.time.DurationUnit
import tlschannel.NeedsWriteException

/**
 * T must be both a ByteChannel and a GatheringByteChannel so that writeBuffers can hand a whole
 * batch to one write(Array) call.
 */
class BufferedWriteChannel<T>(
  private val lifetime: Lifetime,
  private val label: String,
  private val channel: T,
  private val flushDelay: Duration,
): Named, ByteChannel
where T : ByteChannel, T : GatheringByteChannel {
  /**
   * Copies of the buffers passed to [write], waiting for the flush thread
   */
  private val pending: BlockingQueue<ByteBuffer> = LinkedBlockingQueue()
  // Holds the first error stored by recordFailure. The flush loop checks it as its stop condition
  // and write throws it; no method clears it, so every later write throws it.
  private val failure: AtomicReference<Throwable> = AtomicReference()

  // Returned by name and used as the prefix of most log messages.
  private val fullName = "${decodeString(1816499130 - 1701, -1816499130 - 5363, 71131431852513L.toInt())}$label"

  init {
    // pending, failure and fullName are initialized above this block, so they exist before the
    // thread can use them. The thread is a daemon, so it does not keep the JVM alive.
    val flushThread = thread(
      isDaemon = true,
      name = decodeString(1816499130 - 1704, -1816499130 - 21201, 71131431852513L.toInt()) + label,
      priority = Thread.MAX_PRIORITY,
      block = { run(this@BufferedWriteChannel) }
    )

    // Stopping goes through scheduleStop, which runs the join-and-interrupt sequence on the
    // application executor, so the termination callback does not block for up to a second.
    lifetime.onTerminationIfAlive { stopFlushThread(this, flushThread) }
  }

  override val name get() = fullName

  override fun isOpen(): Boolean = channel.isOpen

  // Closes only the wrapped channel; the flush thread keeps running until a failure is recorded or
  // it is interrupted.
  override fun close() {
    channelLogger.trace { "$name${decodeString(-153351900 + 578, -153351900 + 22475, 137061149695895L.toInt())}" }
    channel.close()
  }

  // Reads are not buffered; they are passed through unchanged.
  override fun read(dst: ByteBuffer): Int {
    return channel.read(dst)
  }

  // The return value counts bytes queued, not bytes that reached the channel, so an error from a
  // later flush shows up only on a following write call.
  override fun write(src: ByteBuffer): Int {
    // The closed-or-ended check runs before the recorded-failure check, so once the channel is
    // closed the caller gets ClosedChannelException, not the stored error.
    if (!isOpen || lifetime.isNotAlive) {
      channelLogger.trace {
        "$name${decodeString(-578805120 + 52121, -578805120 + 31774, 109470705203943L.toInt())}$isOpen" +
        "${decodeString(-578805120 + 52122, -578805120 + 36457, 109470705203943L.toInt())}${lifetime.isAlive}"
      }
      throw ClosedChannelException()
    }

    // a failure recorded by the flush thread is rethrown to the caller
    val error = failure.get()
    if (error != null) {
      channelLogger.trace { "$name${decodeString(-578805120 + 52123, 578805120 - 44188, 109470705203943L.toInt())}" }
      throw error
    }

    // Example: a src with 10 remaining bytes queues one 10-byte buffer and returns 10. An empty
    // src queues nothing and returns 0. The queue is an unbounded LinkedBlockingQueue, so put does
    // not block and the queue grows if the channel is slower than the writers.
    val bytes = src.remaining()
    if (bytes <= 0) return 0

    // enqueue copy
    pending.put(ByteBuffer.wrap(src.copyRemaining()))
    channelLogger.trace {
      "$name${decodeString(-578805120 + 52124, 578805120 - 40641, 109470705203943L.toInt())}$bytes" +
      decodeString(-578805120 + 52125, 578805120 - 52006, 109470705203943L.toInt())
    }
    return bytes
  }

  // Loop body of the flush thread. Each pass waits for one buffer, sleeps for flushDelay and then
  // writes that buffer together with everything queued meanwhile. Only this thread takes from
  // pending, so bytes go out in the order write queued them.
  private fun run(bufferedChannel: BufferedWriteChannel<*>) {
    channelLogger.debug(decodeString(-1809814560 - 223, -1809814560 - 2978, 15665555554273L.toInt()) + bufferedChannel.label +
                                decodeString(-1809814560 - 210, -1809814560 + 4712, 15665555554273L.toInt()))

    try {
      // flush until a failure is recorded or the thread is interrupted
      while (bufferedChannel.failure.get() == null && !Thread.currentThread().isInterrupted) {
        channelLogger.trace { "${bufferedChannel.name}${decodeString(-1809814560 - 209, -1809814560 - 6300, 15665555554273L.toInt())}" }

        // Waits at most 1000 ms, so the loop rechecks failure and the interrupt flag at least once
        // a second even when nothing is written; on timeout buffer is null.
        val buffer = bufferedChannel.pending.poll(1000L, TimeUnit.MILLISECONDS)

        channelLogger.trace {
          "${bufferedChannel.name}${decodeString(-1809814560 - 212, 1809814560 + 17036, 15665555554273L.toInt())}${bufferedChannel.pending.size}"
        }

        // The delay lets writes that arrive in this window join the batch. Example: with a 5 ms
        // delay, three writes made within those 5 ms go out in one gathering write.
        Thread.sleep(bufferedChannel.flushDelay.toLong(DurationUnit.MILLISECONDS))

        // A null buffer is allowed; writeBuffers then writes only what drainTo finds and returns
        // early if nothing is queued.
        bufferedChannel.writeBuffers(buffer)
      }
    }
    catch (e: InterruptedException) {
      // Raised when joinAndInterrupt interrupts the thread while it waits in poll or sleep; this
      // ends the loop quietly.
      channelLogger.debug { "${bufferedChannel.name}${decodeString(-1809814560 - 211, -1809814560 - 8752, 15665555554273L.toInt())}" }
    }
    catch (e: Throwable) {
      // Any other throwable also ends the loop, so nothing is flushed after it.
      channelLogger.error("${bufferedChannel.name}${decodeString(-1809814560 - 214, 1809814560 + 3735, 15665555554273L.toInt())}${e.message}", e)
    }

    channelLogger.debug { "${bufferedChannel.name}${decodeString(-1809814560 - 213, -1809814560 - 13958, 15665555554273L.toInt())}" }
  }

  // Builds the batch from current followed by every buffer drained from the queue, keeping queue
  // order.
  private fun writeBuffers(current: ByteBuffer? = null) {
    val buffers = mutableListOf<ByteBuffer>()

    if (current != null) buffers += current

    pending.drainTo(buffers)

    // Happens when poll timed out and no write arrived during the sleep.
    if (buffers.isEmpty()) return

    try {
      // A gathering write may consume only part of the batch, so the loop repeats until every
      // buffer is empty.
      channelLogger.trace {
        "$name${decodeString(-119142630 + 33859, 119142630 - 43819, 75746162335652L.toInt())}${buffers.sumOf { it.remaining() }}" +
        decodeString(-119142630 + 33858, 119142630 - 61760, 75746162335652L.toInt())
      }

      // write until no buffer has bytes remaining
      while (buffers.any(ByteBuffer::hasRemaining)) channel.write(buffers.toTypedArray())
    }
    catch (e: ClosedByInterruptException) { failPending(e, buffers) }
    catch (e: InterruptedException) { failPending(e, buffers) }
    catch (e: ClosedChannelException) { failPending(e, buffers) }
    catch (e: NeedsWriteException) { failPending(e, buffers) }
    catch (e: Throwable) {
      // Close and interrupt exceptions above only close the channel; other errors are also stored,
      // which stops the flush loop and makes write throw them.
      recordFailure(e)
      failPending(e, buffers)
    }
  }

  // Runs the join on a pooled thread rather than the thread that ends the lifetime.
  private fun scheduleStop(flushThread: Thread) {
    channelLogger.trace { "$name${decodeString(1272689700 + 51590, -1272689700 - 37871, 124866311465293L.toInt())}" }

    AppExecutorUtil.getAppExecutorService().execute {
      joinAndInterrupt(flushThread, this)
    }
  }

  // Bytes still left in buffers are not queued again; they are dropped after the warning.
  private fun failPending(t: Throwable, buffers: List<ByteBuffer>) {
    channelLogger.warn("$name${decodeString(45219150 + 29843, -45219150 - 23222, 75432465376519L.toInt())}", t)

    if (buffers.any(ByteBuffer::hasRemaining)) {
      channelLogger.warn("$name${decodeString(45219150 + 29844, -45219150 - 23316, 75432465376519L.toInt())}")
    }

    // Closes only if still open, so a second failure does not close the channel again.
    if (!isOpen) return

    channelLogger.info("$name${decodeString(45219150 + 29845, 45219150 + 2198, 75432465376519L.toInt())}")

    close()
  }

  // An error whose message contains the table string (ignoring case) is only logged and not
  // stored, so the flush loop continues and write does not throw it.
  private fun recordFailure(t: Throwable) {
    if (t.message?.contains(decodeString(664524900 + 61125, -664524900 - 58249, 77300156797898L.toInt()), ignoreCase = true) == true) {
      channelLogger.warn("$name${decodeString(664524900 + 61124, -664524900 - 52800, 77300156797898L.toInt())}$isOpen")
    }
    else {
      channelLogger.warn("$name${decodeString(664524900 + 61127, 664524900 + 64946, 77300156797898L.toInt())}", t)
      failure.set(t)
    }
  }

  companion object {
    /**
     * Table of encoded entries filled by the init block; decryptedStrings caches decoded entries
     * at the same indices.
     */
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>

    // builds the table of encoded strings from two data blocks
    init {
      // Each block is split into chunks, and the character that follows a chunk gives the length
      // of the next one. Each chunk's characters are XORed and stored in the next table slot.
      val table = arrayOfNulls<String>(32)
      var count = 0
      var data = ""
      var dataLength = data.length
      var chunkLength = 8
      var offset = -1
      var mask = 78
      var lastBlock = false
      while (true) {
        offset++
        val chars = data.substring(offset, offset + chunkLength).toCharArray()
        var position = 0
        do {
          // Each character is XORed with the block mask combined with one of seven values, picked
          // by the character's position modulo 7.
          val charMask = when (position % 7) {
            0 -> 49
            1 -> 1
            2 -> 64
            3 -> 38
            4 -> 10
            5 -> 101
            else -> 19
          }
          chars[position] = (chars[position].code xor (mask xor charMask)).toChar()
          position++
        } while (position < chars.size)
        table[count++] = String(chars).intern()
        offset += chunkLength
        if (offset < dataLength) {
          chunkLength = data[offset].code
          continue
        }
        // After the first block the loop switches to the second block with its own mask and
        // starting chunk length; it ends after the second block.
        if (lastBlock) break
        data = ""
        dataLength = data.length
        chunkLength = '7'.code
        offset = -1
        mask = 27
        lastBlock = true
      }
      encryptedStrings = table
      decryptedStrings = arrayOfNulls(32)
    }

    // decodes an entry of the string table once and caches the result
    private fun decodeString(slotKey: Int, charKey: Int, salt: Int): String {
      // The low 16 bits of the XORed keys select the table slot.
      val slot = (slotKey xor salt xor 0xffffd4f7.toInt()) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        val shift = intArrayOf(
          23, 188, 246, 139, 231, 34, 47, 221, 212, 210, 29, 227, 41, 138, 148, 118,
          160, 165, 22, 11, 33, 207, 156, 95, 147, 142, 222, 67, 121, 195, 113, 40,
          89, 199, 149, 104, 94, 161, 250, 74, 43, 21, 239, 125, 126, 144, 68, 82,
          255, 115, 247, 42, 208, 61, 44, 155, 50, 51, 105, 128, 192, 78, 107, 251,
          53, 63, 79, 116, 183, 217, 174, 37, 243, 92, 253, 237, 194, 191, 177, 124,
          232, 218, 209, 3, 64, 9, 36, 96, 245, 20, 59, 123, 211, 158, 32, 93,
          173, 220, 203, 16, 196, 81, 157, 136, 181, 13, 75, 103, 137, 176, 58, 187,
          54, 48, 254, 224, 162, 178, 172, 175, 87, 49, 17, 129, 6, 35, 131, 216,
          213, 143, 112, 109, 71, 146, 77, 86, 169, 166, 130, 122, 193, 72, 19, 206,
          168, 202, 91, 230, 198, 12, 80, 26, 219, 46, 190, 0, 1, 244, 184, 248,
          2, 62, 180, 110, 30, 101, 28, 241, 215, 240, 189, 120, 152, 114, 252, 171,
          73, 14, 90, 8, 98, 159, 135, 133, 182, 249, 88, 150, 45, 66, 153, 5,
          31, 24, 223, 151, 229, 235, 65, 55, 134, 100, 10, 97, 15, 69, 83, 132,
          179, 205, 234, 57, 111, 106, 242, 163, 84, 52, 102, 117, 27, 238, 204, 186,
          18, 170, 140, 164, 7, 154, 56, 60, 225, 214, 4, 38, 167, 233, 76, 25,
          99, 226, 108, 145, 228, 39, 200, 201, 70, 141, 197, 85, 127, 119, 236, 185
        )[chars[0].code and 0xff]
        // Both keys come from charKey xor salt, each reduced by a shift taken from the table above
        // and indexed by the low byte of the entry's first character.
        val mixedKey = charKey xor salt
        // The subtraction wraps into 0..255. Example: a low byte of 10 with a shift of 30 gives
        // -20, then 236.
        var evenKey = (mixedKey and 0xff) - shift
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixedKey and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        for (position in chars.indices) {
          if (position % 2 == 0) {
            chars[position] = (chars[position].code xor evenKey).toChar()
            // After each character, its key is rotated right by 3 within 8 bits and XORed with the
            // decoded character, so each key depends on the previous decoded character of the same
            // parity. Example: key 1 rotates to 32.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
          }
          else {
            chars[position] = (chars[position].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
          }
        }
        // Decoded once per slot and served from the cache afterwards.
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }

    private fun stopFlushThread(bufferedChannel: BufferedWriteChannel<*>, thread: Thread) { bufferedChannel.scheduleStop(thread) }

    /**
     * Waits up to 500 ms for the thread to end by itself, then interrupts it and waits up to 500
     * ms more, so a stop takes at most about one second before the warning below.
     */
    private fun joinAndInterrupt(thread: Thread, bufferedChannel: BufferedWriteChannel<*>) {
      val errorLogger = RdDefaultErrorLoggerHolder.defaultErrorLogger
      try {
        thread.join(500L)
        thread.interrupt()
        thread.join(500L)

        if (thread.isAlive) {
          channelLogger.warn("${bufferedChannel.name}${decodeString(-1879937010 - 31750, -1879937010 - 44412, 70443638595809L.toInt())}")
        }
      }
      catch (e: Throwable) {
        // Failures while stopping are reported through the rd default error logger and are not
        // rethrown to the executor.
        errorLogger.error(decodeString(-1879937010 - 31749, -1879937010 - 50849, 70443638595809L.toInt()) +
                          "${e.javaClass.name} ${e.message}", e)
      }
    }
  }
}
