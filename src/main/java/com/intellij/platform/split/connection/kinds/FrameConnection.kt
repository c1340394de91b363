/*
 * Provides ordered, acknowledged delivery of data frames over a transport that can be dropped and
 * replaced. Outgoing data frames pass through an unbounded channel to a coroutine that numbers
 * them and keeps them in a pending queue. The coroutine sends a frame at once only when a
 * transport is set and no replay is outstanding. Incoming data frames go to acceptFrame, which
 * drops pending frames the peer confirms and tracks the last in-order number received. After
 * setTransportInfo, resendPending must run to exchange confirmations and replay the pending queue
 * before live sending resumes. Log and error texts come from an encoded table in the companion,
 * decoded on first use.
 */
package com.intellij.platform.split.connection.kinds

import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.trace
import com.intellij.platform.split.connection.settings.ConnectionSettings
import com.intellij.platform.split.connection.kinds.frames.buffered.AckFrame
import com.intellij.platform.split.connection.kinds.frames.buffered.CloseFrame
import com.intellij.platform.split.connection.kinds.frames.buffered.ConnectionMessage
import com.intellij.platform.split.connection.kinds.frames.buffered.DataFrame
import com.intellij.platform.split.connection.kinds.frames.buffered.FrameFactory
import com.intellij.platform.split.connection.kinds.frames.buffered.ResendFrame
import com.intellij.platform.split.connection.polling.Named
import com.intellij.platform.split.connection.coroutines.ConnectionContext
import com.intellij.platform.split.connection.coroutines.ConnectionLog
import com.jetbrains.rd.platform.codeWithMe.util.launchAndJoinOnTerminationWithSoftCancellation
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.IOException
import java.nio.channels.ClosedChannelException
import java.util.concurrent.CancellationException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext

class FrameConnection(
  lifetime: Lifetime,
  sessionId: String,
  customPool: Boolean,
) : Named {
  /**
   * Prefix for every log line and error message of this connection, built from a table entry and
   * the session id.
   */
  override val name: String =
    decryptString(-1615306680 - 8124, 1615306680 + 4251, 27210233130052L.toInt()) + sessionId + ""

  /**
   * Next outgoing frame number. Numbering starts at 1 and only the sender coroutine advances it,
   * while holding sendMutex.
   */
  private val nextFrameId = AtomicInteger(1)
  /**
   * Highest frame number accepted from the peer. 0 means nothing has been received yet, so the
   * next expected number is ackedCount + 1. sendBytes puts its current value into each data frame
   * it creates.
   */
  private val ackedCount = AtomicInteger(0)
  /**
   * Numbered data frames that are sent or waiting to be sent and not yet confirmed by the peer.
   * They are in ascending number order because only the sender coroutine adds them, under
   * sendMutex.
   */
  private val pendingFrames = LinkedBlockingQueue<DataFrame>()
  /**
   * Sum of size() over the frames in pendingFrames, kept in step by enqueueFrameInternal and
   * pollFrame and exposed as pendingBytesCount.
   */
  private val pendingBytes = AtomicLong(0)
  private val sessionIdPrefix = if (customPool) "" else ""

  /**
   * A capacity of Int.MAX_VALUE makes the channel unlimited, so trySend in enqueueFrame never
   * fails for lack of space, only once the channel is closed.
   */
  private val frameChannel = Channel<DataFrame>(Int.MAX_VALUE)
  /**
   * Current transport. It is null before the first setTransportInfo and after disconnect, and in
   * that case the transport getter throws.
   */
  private val transportInfo = AtomicReference<ConnectionContext?>(null)
  /**
   * Held while a frame is numbered and queued and during the whole replay in resendPending, so no
   * frame is numbered or sent live in the middle of a replay.
   */
  private val sendMutex = Mutex()
  /**
   * Set together with transportInfo. While it is non-null the sender coroutine queues frames
   * without sending them, because resendPending has not yet replayed the backlog on that
   * transport.
   */
  private val lastTransport = AtomicReference<ConnectionContext?>(null)

  init {
    // The termination action closes frameChannel, and the for loop below then ends after receiving
    // the frames already buffered in it.
    lifetime.launchAndJoinOnTerminationWithSoftCancellation(
      decryptString(-1615306680 - 8123, 1615306680 + 22591, 27210233130052L.toInt()),
      ConnectionSettings.terminationTimeout().value(),
      { frameChannel.close() },
      Dispatchers.IO,
    ) {
      // numbers queued frames, keeps them until confirmed and sends them over the current transport
      for (frame in frameChannel) {
        sendMutex.withLock {
          // Numbers are assigned here in channel order, so a frame created by sendBytes gets its
          // number only when the coroutine reaches it, not when it is created.
          val numbered = frame.withNumber(nextFrameId.getAndIncrement())
          // The frame is queued before it is sent, so a send that fails with an IOException still
          // leaves it for a later replay.
          enqueueFrameInternal(numbered)
          // Right after setTransportInfo, transportInfo and lastTransport are both set, so new
          // frames are only queued. Once resendPending clears lastTransport they go out directly.
          // With no transport at all they are also only queued.
          if (transportInfo.get() != null && lastTransport.get() == null) {
            sendToTransport(numbered)
          }
        }
      }
    }
  }

  /**
   * Throws IllegalStateException with the connection name when no transport is set. Every method
   * that reaches protocol therefore fails after disconnect until a new transport arrives.
   */
  private val transport: ConnectionContext get() {
    return transportInfo.get()
           ?: error(name + decryptString(-1334685810 - -10554, 1334685810 + 5160, 98789877453830L.toInt()))
  }

  private val protocol get() = transport.protocol

  val pendingBytesCount get() = pendingBytes.get()

  /**
   * lastTransport is set before transportInfo so the sender coroutine never sees the new transport
   * with no replay outstanding. In the other order it could send a fresh frame on the new
   * transport ahead of older pending ones.
   */
  fun setTransportInfo(data: ConnectionContext) {
    lastTransport.set(data)
    transportInfo.set(data)
  }

  fun sendBytes(bytes: ByteArray) {
    // The frame carries ackedCount as read now, confirming to the peer every frame received so
    // far.
    sendFrame(DataFrame(0, ackedCount.get(), bytes))
  }

  /**
   * Ack and close frames bypass numbering and the pending queue and go straight to the transport,
   * so they are never replayed. Data frames go through the channel. Any other message type is
   * logged as an error and dropped.
   */
  fun sendFrame(frame: ConnectionMessage) {
    val seed = 46174523622220L.toInt()
    when (frame) {
      is AckFrame -> handleAckFrame(frame)
      is DataFrame -> sendFrameData(frame)
      is CloseFrame -> handleCloseFrame(frame)
      else -> ConnectionLog.logger.error(
        decryptString(669767700 + 6010, -669767700 - 7385, seed) + AckFrame::class.simpleName +
        decryptString(669767700 + 6011, -669767700 - -11514, seed) + DataFrame::class.simpleName +
        decryptString(669767700 + 6008, 669767700 - 7663, seed) + frame +
        decryptString(669767700 + 6009, -669767700 - 8616, seed))
    }
  }

  private fun handleCloseFrame(frame: CloseFrame) {
    // Skipped when the protocol is already closed, but it still throws when no transport is set.
    if (!transport.protocol.isClosed) {
      sendToTransport(frame)
    }
  }

  private fun handleAckFrame(frame: AckFrame) {
    val seed = 82971423147587L.toInt()
    // Same rule as for close frames: nothing is sent on a closed protocol.
    if (!transport.protocol.isClosed) {
      ConnectionLog.logger.trace {
        name + decryptString(-1244902860 - 24495, 1244902860 + (-14349).toChar().code, seed) + sessionIdPrefix +
        decryptString(-1244902860 - 24496, 1244902860 + (-26622).toChar().code, seed) + frame
      }
      sendToTransport(frame)
    }
  }

  private fun sendFrameData(frame: DataFrame) {
    enqueueFrame(frame)
  }

  /**
   * Suspends until the current transport's protocol yields a message, and fails at once if no
   * transport is set.
   */
  suspend fun receiveFrame(): ConnectionMessage {
    val seed = 53122113474321L.toInt()
    ConnectionLog.logger.trace {
      name + decryptString(-1957923660 + -(-28449).toChar().code, 1957923660 + (-6230).toChar().code, seed) +
      transportInfo.get()?.name
    }
    val frame = try {
      try {
        protocol.receive()
      }
      catch (e: Throwable) {
        // Cancellation skips the warning so that normal shutdown is not logged as a problem. Every
        // failure is still rethrown.
        if (e !is CancellationException) {
          ConnectionLog.logger.warn(e)
        }
        throw e
      }
    }
    catch (e: Throwable) {
      ConnectionLog.logger.trace {
        name + decryptString(-1957923660 + -(-28439).toChar().code, -1957923660 + -(-10027).toChar().code, seed)
      }
      throw e
    }
    ConnectionLog.logger.trace {
      name + decryptString(-1957923660 + -(-28448).toChar().code, 1957923660 + (-27130).toChar().code, seed)
    }
    return frame
  }

  /**
   * The peer's confirmation is handled first, so a duplicate frame that gets rejected still frees
   * pending frames. Returns true only when the frame's number is above ackedCount.
   */
  fun acceptFrame(frame: DataFrame): Boolean {
    val seed = 113921379259293L.toInt()
    ConnectionLog.logger.trace {
      name + decryptString(-1666686120 - 9236, -1666686120 - 11455, seed) + sessionIdPrefix +
      decryptString(-1666686120 - 9237, -1666686120 - 4671, seed) + frame
    }
    handleConfirmation(frame)
    val accepted = processFrame(frame)
    ConnectionLog.logger.trace {
      name + decryptString(-1666686120 - 9238, 1666686120 + 23059, seed) + accepted
    }
    return accepted
  }

  /**
   * Frames sent after this are still numbered and queued, and they wait for a new transport and
   * resendPending.
   */
  fun disconnect() {
    ConnectionLog.logger.info(
      name + decryptString(-1864601820 - 28629, 1864601820 + (-7890).toChar().code, 121399115256723L.toInt()))
    resetTransport()
  }

  private fun enqueueFrame(frame: DataFrame) {
    checkSendResult(frameChannel.trySend(frame))
  }

  /**
   * Only a failure carrying an exception is rethrown. A failed result with no cause, as after the
   * channel is closed without one, returns normally and the frame is dropped.
   */
  private fun checkSendResult(result: ChannelResult<Unit>) {
    val exception = result.exceptionOrNull() ?: return
    throw exception
  }

  private fun sendToTransport(frame: ConnectionMessage) {
    val seed = 45882240354163L.toInt()
    ConnectionLog.logger.trace {
      name + decryptString(895208100 + (-7926).toChar().code, -895208100 + -(-17341).toChar().code, seed) +
      sessionIdPrefix + decryptString(895208100 + (-7939).toChar().code, 895208100 + (-75).toChar().code, seed) + frame
    }
    try {
      protocol.send(frame)
    } catch (ex: Throwable) {
      // I/O failures, including a closed channel, are logged and swallowed, so a data frame stays
      // in pendingFrames and is replayed on the next transport. Any other failure is logged and
      // rethrown to the caller.
      if (ex is ClosedChannelException || ex is IOException) {
        ConnectionLog.logger.warn(
          name + decryptString(895208100 + (-7940).toChar().code, -895208100 + -(-5834).toChar().code, seed) +
          ex.message, ex)
        ConnectionLog.logger.warn(
          name + decryptString(895208100 + (-7937).toChar().code, -895208100 + -(-12103).toChar().code, seed))
      }
      else {
        ConnectionLog.logger.error(
          name + decryptString(895208100 + (-7938).toChar().code, 895339170 - (-8317).toChar().code, seed) +
          ex.message)
        throw ex
      }
    }
  }

  private fun handleConfirmation(frame: DataFrame) {
    val seed = 88323822891679L.toInt()
    ConnectionLog.logger.trace {
      decryptString(-2115469800 - -(-8143).toChar().code, 2115469800 - (-26219).toChar().code, seed) + frame
    }
    // The peer's confirmed number tells which of this side's frames it has received.
    discardAcked(frame.confirmedNumber())
  }

  private fun processFrame(frame: DataFrame): Boolean {
    val seed = 49910752817348L.toInt()
    // Example with ackedCount 4: frame 5 is expected, accepted, and sets ackedCount to 5. Frame 7
    // logs a gap warning but is still accepted and sets ackedCount to 7. Frame 3 or 4 is warned
    // about and returns false, leaving ackedCount unchanged.
    val expectedNumber = ackedCount.get() + 1
    if (expectedNumber != frame.number()) {
      ConnectionLog.logger.warn(
        name + decryptString(1062191280 - (-7011).toChar().code, 1062191280 - (-9106).toChar().code, seed) +
        sessionIdPrefix + decryptString(1062191280 - (-7008).toChar().code, 1062060210 + (-1134).toChar().code, seed) +
        (ackedCount.get() + 1) +
        decryptString(1062191280 - (-7009).toChar().code, -1062191280 - -(-2309).toChar().code, seed) +
        frame.number() + "")
    }
    if (ackedCount.get() < frame.number()) {
      ConnectionLog.logger.trace {
        name + decryptString(1062191280 - (-7038).toChar().code, 1062191280 - (-1808).toChar().code, seed) +
        ackedCount.get() + decryptString(1062191280 - (-7039).toChar().code, 1062191280 - (-111).toChar().code, seed) +
        frame.number() + ""
      }
      ackedCount.set(frame.number())
      return true
    }
    ConnectionLog.logger.warn(
      name + decryptString(1062191280 - (-7036).toChar().code, 1062060210 + (-3714).toChar().code, seed) +
      ackedCount.get() +
      decryptString(1062191280 - (-7037).toChar().code, -1062191280 - -(-12285).toChar().code, seed) +
      frame.number() +
      decryptString(1062191280 - (-7034).toChar().code, 1062191280 - (-12490).toChar().code, seed))
    return false
  }

  /**
   * Must be called after setTransportInfo, with that transport as originalTransport. It sends a
   * frame built from ackedCount and expects a ResendFrame reply, whose confirmed number drops the
   * pending frames the peer already has. Any other reply throws IllegalStateException and leaves
   * lastTransport set.
   */
  suspend fun resendPending(originalTransport: ConnectionContext) {
    val seed = 84722654287154L.toInt()
    ConnectionLog.logger.info(
      name + decryptString(-129366090 + -(-29223).toChar().code, -129366090 + -(-16055).toChar().code, seed) +
      pendingFrames.size)
    sendFrame(FrameFactory.confirmation(ackedCount.get()))
    val response = receiveFrame()
    if (response is ResendFrame) {
      ConnectionLog.logger.debug {
        name + decryptString(-129366090 + -(-29225).toChar().code, -129366090 + -(-16595).toChar().code, seed) +
        response.confirmedNumber()
      }
      discardAcked(response.confirmedNumber())
    }
    else {
      error(decryptString(-129366090 + -(-29224).toChar().code, -129497160 - -(-789).toChar().code, seed) + response + "")
    }
    // The replay runs under sendMutex, so the sender coroutine can't number or send new frames
    // until it finishes, and the order on the wire stays ascending.
    sendMutex.withLock {
      pendingFrames.forEachIndexed { index, frame ->
        ConnectionLog.logger.debug {
          name + decryptString(-129366090 + -(-29210).toChar().code, -129366090 + -(-4235).toChar().code, seed) +
          (index + 1) +
          decryptString(-129366090 + -(-29211).toChar().code, -129366090 + -(-27950).toChar().code, seed) +
          sessionIdPrefix +
          decryptString(-129366090 + -(-29212).toChar().code, 129366090 + (-4800).toChar().code, seed) + frame
        }
        // stop when the transport was replaced or the coroutine was cancelled meanwhile
        if (!(transportInfo.get() == originalTransport && coroutineContext.isActive)) return
        // A failing send is logged and the replay continues with the next frame.
        runCatching { sendToTransport(frame) }.getOrLogException(ConnectionLog.logger)
      }
      // Clears the replay flag only if it still belongs to originalTransport, so a newer transport
      // installed meanwhile keeps its flag until its own replay. The early return above skips this
      // line, so live sending then stays paused.
      lastTransport.compareAndExchange(originalTransport, null)
    }
  }

  /**
   * Removes confirmed frames from the head of pendingFrames. With pending 3, 4, 5, 6 and confirmed
   * 4, frames 3 and 4 are removed and 5, 6 stay. With confirmed 2 or 0 the head 3 is already above
   * it and nothing is removed. With confirmed 9 all are removed.
   */
  private fun discardAcked(remoteFrameConfirmedNumber: Int) {
    val seed = 56452017764216L.toInt()
    while (pendingFrames.isNotEmpty()) {
      val frame = peekFrame()
      // An exact match is the last frame to remove, since the queue is ascending.
      if (frame.number() == remoteFrameConfirmedNumber) {
        pollFrame()
        return
      }
      // The head is newer than the confirmation, so it and everything behind it are still
      // unconfirmed.
      if (frame.number() >= remoteFrameConfirmedNumber) {
        ConnectionLog.logger.trace {
          name + decryptString(1032438390 - (-6457).toChar().code, 1032438390 - (-8584).toChar().code, seed) +
          sessionIdPrefix +
          decryptString(1032438390 - (-6438).toChar().code, -1032438390 - -(-10153).toChar().code, seed) +
          remoteFrameConfirmedNumber +
          decryptString(1032438390 - (-6439).toChar().code, -1032438390 - -(-15722).toChar().code, seed) +
          frame.number() +
          decryptString(1032438390 - (-6455).toChar().code, -1032438390 - -(-2963).toChar().code, seed) +
          remoteFrameConfirmedNumber + ""
        }
        return
      }
      ConnectionLog.logger.trace {
        name + decryptString(1032438390 - (-6457).toChar().code, 1032438390 - (-8584).toChar().code, seed) +
        sessionIdPrefix +
        decryptString(1032438390 - (-6440).toChar().code, -1032307320 + -(-11940).toChar().code, seed) +
        remoteFrameConfirmedNumber +
        decryptString(1032438390 - (-6441).toChar().code, 1032438390 - (-13241).toChar().code, seed) +
        frame.number() +
        decryptString(1032438390 - (-6455).toChar().code, -1032438390 - -(-2963).toChar().code, seed) +
        remoteFrameConfirmedNumber + ""
      }
      pollFrame()
    }
  }

  private fun enqueueFrameInternal(frame: DataFrame) {
    val seed = 108539409139367L.toInt()
    ConnectionLog.logger.trace {
      name + decryptString(-1290646290 - -(-25233).toChar().code, -1290646290 - -(-25260).toChar().code, seed) + frame
    }
    // offer on an unbounded LinkedBlockingQueue always succeeds, so the byte count below stays in
    // step with the queue.
    pendingFrames.offer(frame)
    pendingBytes.addAndGet(frame.size().toLong())
  }

  /**
   * poll returns null on an empty queue, so callers first check that pendingFrames is non-empty.
   */
  private fun pollFrame(): DataFrame {
    return pendingFrames.poll().also {
      pendingBytes.addAndGet(-1 * it.size().toLong())
    }
  }

  private fun peekFrame(): DataFrame {
    return pendingFrames.peek()
  }

  private fun resetTransport() {
    transportInfo.set(null)
    lastTransport.set(null)
  }

  companion object {
    /**
     * Seven values cycled by position (index % 7) when init unpacks the stored blobs.
     */
    private val XOR_MASK = intArrayOf(90, 52, 67, 37, 124, 17, 35)

    // per-string key offsets, selected by the first character of the encoded string
    private val CHAR_KEYS = intArrayOf(
      168, 162, 189, 167, 251, 138, 18, 95, 8, 155,
      102, 187, 213, 183, 200, 166, 227, 215, 172, 225,
      59, 214, 48, 23, 222, 127, 13, 108, 245, 16,
      101, 87, 242, 39, 253, 38, 79, 15, 170, 142,
      122, 192, 93, 88, 132, 205, 27, 150, 40, 158,
      211, 130, 76, 66, 193, 117, 152, 139, 131, 73,
      65, 77, 180, 240, 125, 62, 194, 26, 255, 171,
      85, 35, 201, 52, 47, 209, 89, 230, 231, 78,
      33, 12, 143, 9, 208, 44, 236, 107, 99, 22,
      96, 196, 7, 126, 141, 203, 140, 181, 128, 238,
      58, 174, 136, 45, 133, 217, 70, 229, 216, 197,
      161, 24, 114, 51, 182, 254, 11, 31, 233, 186,
      104, 204, 91, 118, 80, 165, 175, 116, 134, 159,
      198, 100, 176, 121, 37, 109, 56, 36, 21, 94,
      248, 90, 49, 75, 63, 135, 71, 252, 191, 19,
      1, 61, 232, 105, 244, 184, 224, 68, 188, 124,
      57, 234, 129, 83, 153, 5, 74, 86, 98, 157,
      243, 228, 111, 151, 120, 115, 72, 218, 247, 3,
      160, 137, 20, 190, 17, 212, 6, 97, 235, 178,
      163, 2, 82, 210, 219, 42, 84, 148, 30, 29,
      41, 64, 249, 113, 226, 60, 55, 43, 156, 239,
      169, 147, 185, 179, 241, 53, 4, 25, 145, 34,
      92, 119, 110, 207, 14, 154, 28, 221, 195, 50,
      67, 206, 123, 144, 220, 223, 54, 246, 69, 32,
      46, 202, 0, 81, 106, 112, 250, 199, 149, 177,
      173, 164, 10, 237, 103, 146,
    )

    /**
     * Packed entries as unpacked by init, still to be passed through decryptString.
     */
    private val ENCRYPTED_STRINGS: Array<String?>
    /**
     * Cache of decoded entries, filled the first time each index is used.
     */
    private val DECRYPTED_STRINGS: Array<String?>

    init {
      // the table is stored as two blobs of length-prefixed chunks, each blob with its own XOR key
      val table = arrayOfNulls<String>(51)
      // Next free slot in the table.
      var count = 0
      var blob = ""
      var blobLength = blob.length
      var chunkLength = 8
      var position = -1
      var key = 26
      var lastBlob = false
      // Each pass reads one chunk, XORs every char with key combined with XOR_MASK, and interns
      // the result into the table. It then reads the char after the chunk as the next chunk's
      // length. When a blob is used up, the second blob is loaded with its own key and first chunk
      // length, and the loop stops after that blob.
      while (true) {
        // position points at the length char before each chunk. Starting at -1, the first chunk
        // begins at 0 with the preset length.
        position++
        val chars = blob.substring(position, position + chunkLength).toCharArray()
        var index = 0
        do {
          chars[index] = (chars[index].code xor (key xor XOR_MASK[index % 7])).toChar()
          index++
        } while (index < chars.size)
        table[count++] = String(chars).intern()
        position += chunkLength
        if (position < blobLength) {
          chunkLength = blob[position].code
          continue
        }
        if (lastBlob) break
        blob = ""
        blobLength = blob.length
        chunkLength = 9
        position = -1
        key = 10
        lastBlob = true
      }
      ENCRYPTED_STRINGS = table
      DECRYPTED_STRINGS = arrayOfNulls(51)
    }

    // decodes a table entry lazily and caches the result
    private fun decryptString(first: Int, second: Int, third: Int): String {
      // The table index comes from first and third XORed with a fixed mask, keeping the low 16
      // bits. second only feeds the key.
      val index = (first xor third xor 0xffffecca.toInt()) and 0xffff
      if (DECRYPTED_STRINGS[index] == null) {
        val chars = ENCRYPTED_STRINGS[index]!!.toCharArray()
        // CHAR_KEYS has 256 entries and is indexed by the low byte of the first char, so any char
        // selects a valid slot.
        val shift = CHAR_KEYS[chars[0].code and 0xff]
        val mixed = second xor third
        // Both keys are bytes of second xor third minus the shift, wrapped into 0..255. For
        // example, a byte of 16 with a shift of 32 gives -16, which is raised to 240.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate keys. After each char, its key is rotated right by 3
        // bits within a byte and XORed with the decoded char, so each char's key depends on all
        // earlier chars at the same parity.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        DECRYPTED_STRINGS[index] = String(chars).intern()
      }
      return DECRYPTED_STRINGS[index]!!
    }
  }
}
