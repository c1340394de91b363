/*
 * Keeps a concurrent list of connection targets and, on each request, races all of them for a
 * working transport. The request launches one coroutine per target on the shared connection scope.
 * Each coroutine creates a transport on a lifetime nested in the registry's own, sends a frame
 * from FrameFactory, and waits up to the ready timeout for a reply. The first successful
 * ReadyFrame completes a shared future. If every target fails, the nested lifetime is terminated
 * and the future fails, while the caller waits on that future for at most the connection timeout.
 * Log and error texts come from a table that is unpacked once and decoded lazily per entry.
 */
package com.intellij.platform.split.connection.coroutines

import com.intellij.openapi.diagnostic.debug
import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.kinds.frames.buffered.FrameFactory
import com.intellij.platform.split.connection.kinds.frames.buffered.ReadyFrame
import com.intellij.platform.split.connection.errors.ConnectionStateException
import com.intellij.platform.split.connection.runtime.scopes.ConnectionScopes
import com.intellij.platform.split.connection.runtime.settings.timeouts.ConnectionTimeouts
import com.intellij.util.containers.ConcurrentList
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Registry of connection creators.
 */
internal class ConnectionCreatorRegistry(private val lifetime: Lifetime) : ConnectionCreatorSource {
  /**
   * A concurrent list lets addCreator run while a request iterates; readers work on toList
   * snapshots or filtered copies.
   */
  private val creators: ConcurrentList<ConnectionTarget> = ContainerUtil.createConcurrentList()
  companion object {
    private val chunkMasks = intArrayOf(53, 41, 86, 113, 38, 80, 69)
    private val shiftTable = intArrayOf(
      153, 139, 83, 104, 210, 204, 185, 8, 239, 115,
      41, 216, 46, 111, 169, 183, 3, 35, 19, 57,
      253, 43, 203, 190, 234, 168, 116, 20, 68, 31,
      80, 212, 123, 224, 108, 220, 138, 247, 87, 136,
      48, 44, 60, 202, 95, 124, 134, 131, 229, 45,
      241, 147, 62, 23, 18, 64, 74, 1, 243, 70,
      132, 219, 34, 96, 15, 191, 7, 53, 188, 93,
      33, 9, 6, 160, 127, 143, 244, 17, 125, 194,
      197, 208, 164, 42, 13, 135, 209, 144, 215, 195,
      36, 230, 52, 214, 155, 174, 50, 245, 63, 82,
      207, 11, 255, 227, 47, 140, 55, 250, 189, 0,
      172, 114, 141, 88, 10, 222, 173, 171, 232, 39,
      149, 148, 90, 249, 233, 85, 193, 161, 198, 236,
      129, 94, 40, 231, 145, 97, 165, 200, 102, 71,
      156, 119, 199, 228, 61, 242, 187, 112, 118, 81,
      181, 92, 65, 25, 211, 252, 38, 4, 182, 186,
      86, 246, 24, 179, 72, 166, 120, 159, 152, 235,
      157, 49, 51, 240, 29, 248, 58, 158, 69, 151,
      254, 226, 192, 142, 37, 78, 130, 54, 89, 133,
      184, 163, 79, 238, 150, 196, 75, 146, 201, 16,
      128, 180, 113, 225, 237, 251, 32, 177, 223, 162,
      178, 98, 66, 67, 84, 221, 103, 121, 107, 106,
      2, 137, 117, 105, 176, 12, 109, 217, 27, 21,
      28, 73, 110, 100, 5, 101, 14, 56, 30, 126,
      26, 206, 213, 22, 99, 59, 76, 91, 175, 218,
      167, 170, 77, 205, 122, 154
    )
    private val encodedStrings: Array<String?>
    private val decodedStrings: Array<String?>
    // Counts requests that got past the empty check, not registered targets; each request takes
    // the next value as its index.
    private val creatorCounter: AtomicInteger

    init {
      // unpacks the string table from two length-prefixed blobs
      val strings = arrayOfNulls<String>(27)
      var count = 0
      var packed = ""
      var packedLength = packed.length
      var chunkLength = 21
      var position = -1
      var key = 23
      var secondPart = false
      while (true) {
        position++
        val chars = packed.substring(position, position + chunkLength).toCharArray()
        var index = 0
        do {
          // Each character is XORed with the chunk key combined with a mask picked by its position
          // modulo 7, so index 9 uses the third mask.
          chars[index] = (chars[index].code xor (key xor chunkMasks[index % 7])).toChar()
          index++
        } while (index < chars.size)
        strings[count++] = String(chars).intern()
        position += chunkLength
        // After each chunk, the character that follows it gives the next chunk's length, so the
        // blob is a sequence of length-prefixed chunks.
        if (position < packedLength) {
          chunkLength = packed[position].code
        }
        else if (!secondPart) {
          packed = ""
          packedLength = packed.length
          chunkLength = 21
          position = -1
          key = 16
          secondPart = true
        }
        else {
          break
        }
      }
      encodedStrings = strings
      decodedStrings = arrayOfNulls(27)
      creatorCounter = AtomicInteger(0)
    }

    // Lazily decodes an entry of the string table selected by the given index and salt
    private fun decode(index: Int, salt: Int, seed: Int): String {
      // The slot is masked to 16 bits but indexes a 27-entry table, so only index, seed and salt
      // combinations landing in 0..26 are valid.
      val slot = (index xor seed xor 0x1108) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // The low byte of the first encoded character picks a shift from the table; the shift is
        // subtracted from both byte keys.
        val shift = shiftTable[chars[0].code and 0xff]
        val mixed = salt xor seed
        var evenKey = (mixed and 0xff) - shift
        // Subtraction wraps into 0..255: a low byte of 10 and a shift of 30 give -20, stored as
        // 236.
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // The key is rotated right by 3 bits within a byte and then mixed with the decoded
            // character, so each even character depends on the one before it.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // The result is cached per slot, so later calls for the same slot return the first
        // decoding whatever salt they pass.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }

    fun retryConnect(
      attempt: AtomicInteger,
      registry: ConnectionCreatorRegistry,
      connection: CompletableFuture<CredentialsSerializer>,
      endpoint: String,
      reusable: Int,
      key: String,
      candidate: ConnectionTarget,
      lifetime: LifetimeDefinition,
    ) {}

    fun registerConnection(registry: ConnectionCreatorRegistry, key: String, connection: CredentialsSerializer) {}

    fun isTransportReady(registry: ConnectionCreatorRegistry, key: String, connection: CredentialsSerializer): Boolean = false
  }

  /**
   * This is the number of requests started, not the size of the creators list.
   */
  fun getCreatorCount(): Int {
    return creatorCounter.get()
  }

  /**
   * Returns a copy, so callers can iterate it while creators are added.
   */
  override fun getCreators(): List<ConnectionTarget> {
    return creators.toList()
  }

  override fun addCreator(creator: ConnectionTarget) {
    creators.add(creator)
  }

  /**
   * The parameter shadows the field; addCreator still appends each element to the registry's list
   * in order.
   */
  override fun addCreators(creators: List<ConnectionTarget>) {
    creators.forEach {
      addCreator(it)
    }
  }

  override fun getCreatorsByType(transportType: TransportType): List<ConnectionTarget> {
    return creators.filter { it.transportType() == transportType }
  }

  override suspend fun createTransportAsync(lifetime: Lifetime): ConnectionContext {
    val seed = 92461892584596L.toInt()

    ConnectionLog.logger.info("${decode(-163313220 - 46115, -163313220 - 40788, seed)}${creators.size}")
    // The request fails before the counter is touched, so empty requests do not use up an index.
    if (creators.isEmpty()) {
      throw ConnectionStateException(decode(-163313220 - 46114, 163313220 + 47098, seed))
    }

    val resultTransport = CompletableFuture<ConnectionContext>()

    // nested in the registry lifetime and shared by all creators of this request
    val creatorLifetime = this.lifetime.createNested()

    val creatorIndex = creatorCounter.getAndIncrement()
    val creatorId = "${decode(-163313220 - 46113, -163313220 - 65139, seed)}$creatorIndex"
    // Only the caller's lifetime is watched here, and only for logging; the creators run on
    // creatorLifetime, which is nested in the registry lifetime instead.
    lifetime.onTermination {
      val key = 63598895968382L.toInt()
      ConnectionLog.logger.debug { "$creatorId${decode(-979748250 - 6406, -979748250 + 14791, key)}" }
    }

    // Shared by all creator coroutines of this request and counted up once per failed target.
    val finishedCount = AtomicInteger(0)
    this.creators.toList().forEach { creator ->
      val creatorName = "${decode(-163313220 - 46120, 163313220 + 55572, seed)}${creator.transportType().stringId}" +
                        "${decode(-163313220 - 46119, 163313220 + 61292, seed)}$creatorIndex"

      ConnectionLog.logger.debug {
        "$creatorName${decode(-163313220 - 46118, 163313220 + 39638, seed)}${creator.name}"
      }

      // A local function, so each coroutine captures its own creatorName and creator but shares
      // the counter, the future and creatorLifetime.
      fun onCreatorFinished() {
        val key = 3831280239087L.toInt()
        ConnectionLog.logger.debug {
          "$creatorName${decode(169473510 - 58614, 169473510 - 60822, key)}${creator.name}"
        }
        val finished = finishedCount.incrementAndGet()
        // every creator has finished without providing a connection
        if (finished == creators.size) {
          // For example, with three targets the third failure brings the count to 3; the nested
          // lifetime is then terminated and awaiting callers receive the ConnectionStateException.
          creatorLifetime.terminate(true)
          resultTransport.completeExceptionally(ConnectionStateException(
            "$creatorId${decode(169473510 - 58599, 169473510 - 52809, key)}${creators.size}" +
            "${decode(169473510 - 58600, -169473510 + 43001, key)}$creatorIndex" +
            decode(169473510 - 58601, -169473510 + 48706, key)))
        }
      }

      // The targets run concurrently. Once the future is complete, later complete calls from
      // slower targets have no effect under CompletableFuture rules.
      ConnectionScopes.getInstance().scope().launch(ConnectionScopes.launchContext()) {
        val transport = creator.createTransportAsync(creatorLifetime)
        // The initial frame must be sent before waiting, because readiness is judged by the reply
        // to it.
        applyTransport(creatorName, transport)
        if (isTransportReady(creatorName, transport)) {
          resultTransport.complete(transport)
        }
        else {
          onCreatorFinished()
        }
      }
    }

    val timeout = ConnectionTimeouts.connectionTimeout().value()
    ConnectionLog.logger.info("$creatorId${decode(-163313220 - 46117, 163313220 + 44919, seed)}$timeout" +
                                 decode(-163313220 - 46124, -163313220 - 46035, seed))

    // A null result means the connection timeout expired and becomes an IllegalStateException. If
    // every target failed first, await rethrows the ConnectionStateException instead.
    val result = withTimeoutOrNull(timeout) {
      resultTransport.await()
    } ?: throw IllegalStateException("${decode(-163313220 - 46123, -163313220 - 62531, seed)}$timeout")

    ConnectionLog.logger.info("$creatorId${decode(-163313220 - 46122, 163313220 + 38985, seed)}${result.name}")
    return result
  }

  private fun applyTransport(creatorName: String, transportInfo: ConnectionContext) {
    val seed = 24505370820407L.toInt()
    ConnectionLog.logger.info("$creatorName${decode(-1712560620 - 14309, -1712560620 - 23819, seed)}${transportInfo.name}")
    transportInfo.sender().send(FrameFactory.create(transportInfo.frameParameter()))
  }

  private suspend fun isTransportReady(creatorName: String, transportInfo: ConnectionContext): Boolean {
    val seed = 55826851467625L.toInt()
    val ackDeadline = ConnectionTimeouts.readyTimeout().value()
    ConnectionLog.logger.info("$creatorName${decode(866503770 + 46102, -866503770 - 60120, seed)}${transportInfo.name}" +
                                 "${decode(866503770 + 46105, -866503770 - 64691, seed)}$ackDeadline")

    // A reply that does not arrive within the ready timeout yields null and counts as a failure.
    val ack = withTimeoutOrNull(ackDeadline) {
      transportInfo.receiveFrame()
    }

    if (ack == null) {
      ConnectionLog.logger.debug {
        "$creatorName${decode(866503770 + 46104, -866634840 + 63152, seed)}$ackDeadline"
      }
      return false
    }

    // Only a ReadyFrame can succeed, and only if isSuccess holds; any other frame type is logged
    // as a warning and treated as not ready.
    return (ack as? ReadyFrame)?.isSuccess() ?: run {
      ConnectionLog.logger.warn("$creatorName${decode(866503770 + 46107, -866503770 - 49719, seed)}$ack")
      false
    }
  }
}
