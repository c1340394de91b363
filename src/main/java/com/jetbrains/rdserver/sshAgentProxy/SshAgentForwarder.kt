/*
 * Runs an SSH agent endpoint on a local IPC channel and relays each agent request to an
 * SshAgentConnection, replying in the agent's length-prefixed binary format. start() launches a
 * daemon thread that opens the channel, reports success or failure through agentStarted, then
 * accepts one client at a time. For each client, processAcceptedIPC splits the stream into frames
 * and processIncomingMessage answers each frame: identity lists and signatures come from the
 * connection, and every other request gets a failure reply. Lifetime termination or close() shuts
 * the channel, which ends the accept loop; the thread then closes and cleans up the channel.
 */
package com.jetbrains.rdserver.sshAgentProxy

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.util.SystemInfoRt
import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SuccessSignRequestResult
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SSH_AGENT_COMMAND.SSH_AGENTC_EXTENSION
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SSH_AGENT_COMMAND.SSH_AGENTC_REQUEST_IDENTITIES
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SSH_AGENT_COMMAND.SSH_AGENTC_SIGN_REQUEST
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SSH_AGENT_COMMAND.SSH_AGENT_FAILURE
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SSH_AGENT_COMMAND.SSH_AGENT_IDENTITIES_ANSWER
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SSH_AGENT_COMMAND.SSH_AGENT_SIGN_RESPONSE
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import kotlinx.coroutines.CompletableDeferred
import org.jetbrains.annotations.TestOnly
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import java.nio.channels.ClosedChannelException
import kotlin.concurrent.thread

/**
 * Listens on an IPC channel (a UNIX domain socket on Unix, a named pipe on Windows) and forwards
 * the SSH agent requests received there to the given [SshAgentConnection].
 */
class SshAgentForwarder(
  val lifetime: Lifetime,
  private val sshRemoteAgentProxy: SshAgentConnection,
  private val ipcKeyToReuse: String?
) {
  init {
    // runCatching keeps an exception from close() out of lifetime termination; it is only logged.
    lifetime.onTermination {
      runCatching { close() }.getOrLogException(logger)
    }
  }

  /**
   * Computed once, on first read. The given key is reused only when
   * SshAgentIpcService.getActionTimestamps() returns null, the key is non-null and ipcFactory
   * reports nothing existing under it; in every other case a fresh key is generated.
   */
  val ipcKey: String by lazy {
    if (SshAgentIpcService.getActionTimestamps() == null) {
      val keyToReuse = ipcKeyToReuse
      if (keyToReuse != null && !ipcFactory.exists(keyToReuse)) {
        keyToReuse
      }
      else {
        ipcFactory.generateKey()
      }
    }
    else {
      ipcFactory.generateKey()
    }
  }

  /**
   * Created on first access from ipcKey; the forwarding thread, close() and the test accessor all
   * share this one instance.
   */
  private val agentIpc: SshAgentIpc by lazy {
    ipcFactory.create(ipcKey)
  }

  /**
   * Completed once the channel has opened, or completed exceptionally if opening or forwarding
   * fails; start() waits on it, so its caller sees the outcome of opening.
   */
  private val agentStarted = CompletableDeferred<Unit>()

  /**
   * Built unstarted and as a daemon so it never keeps the JVM alive. A Thread can be started only
   * once, so each instance forwards for a single run.
   */
  private val forwardingThread = thread(start = false, isDaemon = true,
                                        name = decryptString(-1961331480 - 3333, -1961331480 - 27278, 64413958173044L.toInt())) {
    try {
      startForwarding()
    }
    catch (t: Throwable) {
      // Last-resort logging for anything escaping startForwarding, such as errors raised in its
      // finally block, so the thread ends without an uncaught exception.
      logger.error(decryptString(-1789236570 - 51152, 1789236570 + 54056, 110408934995036L.toInt()), t)
    }
  }

  @TestOnly
  fun getSshAgentIpc(): SshAgentIpc {
    return agentIpc
  }


  companion object {
    private val encryptedStrings: Array<String?> = unpackStrings()
    private val decryptedStrings = arrayOfNulls<String>(34)

    private val logger = Logger.getInstance(SshAgentForwarder::class.java)

    @Suppress("KotlinConstantConditions")
    val ipcFactory: SshAgentIpcFactory = when {
      SystemInfoRt.isUnix -> UnixDomainSocketAgentIpcFactory()
      SystemInfoRt.isWindows -> WindowsNamedPipeSshAgentIpcFactory()
      else -> error(decryptString(-1018020690 - 58254, -1018020690 - 48557, 21804530880404L.toInt()))
    }

    // The packed data holds two blobs; in each, every entry after the first is prefixed by its length
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(34)
      val mask = intArrayOf(72, 99, 116, 48, 91, 26, 77)
      var count = 0
      // Each triple gives a blob, the length of its first entry and a per-blob key; entries from
      // both blobs go into one array in order.
      for ((blob, firstLength, blobKey) in listOf(Triple("", 8, 80), Triple("", 16, 96))) {
        var length = firstLength
        var offset = 0
        while (true) {
          val chars = blob.substring(offset, offset + length).toCharArray()
          for (j in chars.indices) {
            // Each char is XORed with the blob key mixed with a 7-entry mask, cycling through the
            // mask by the char's position within its entry.
            chars[j] = (chars[j].code xor (blobKey xor mask[j % 7])).toChar()
          }
          strings[count++] = String(chars).intern()
          offset += length
          if (offset >= blob.length) {
            break
          }
          // Every entry after the first is preceded by a single char whose code is that entry's
          // length.
          length = blob[offset].code
          offset++
        }
      }
      return strings
    }

    // Strings are kept encrypted and decrypted once, on first use
    private fun decryptString(id: Int, seed: Int, classKey: Int): String {
      // Picks the slot in the string tables; the result must land inside the 34 entries or the
      // array access throws.
      val slot = (id xor classKey xor 0x1695) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        val shifts = intArrayOf(
          43, 36, 52, 192, 154, 42, 63, 59, 163, 149, 239, 61, 228, 179, 125, 6,
          19, 98, 143, 106, 174, 114, 128, 151, 161, 135, 47, 4, 8, 221, 64, 83,
          29, 22, 108, 252, 199, 124, 229, 21, 157, 80, 210, 121, 28, 134, 88, 39,
          129, 56, 57, 137, 183, 198, 153, 131, 203, 93, 214, 253, 207, 233, 226, 105,
          197, 234, 152, 181, 209, 145, 178, 35, 33, 68, 127, 66, 132, 227, 164, 81,
          46, 123, 9, 156, 34, 142, 70, 95, 230, 139, 103, 167, 100, 112, 27, 169,
          96, 87, 18, 23, 110, 155, 32, 220, 249, 85, 217, 0, 92, 60, 206, 91,
          49, 245, 78, 144, 94, 55, 196, 118, 122, 48, 82, 133, 172, 184, 101, 177,
          24, 173, 238, 30, 62, 147, 213, 195, 2, 191, 37, 180, 141, 243, 171, 97,
          3, 89, 204, 38, 202, 232, 246, 13, 237, 31, 12, 54, 215, 219, 201, 115,
          190, 244, 182, 160, 200, 75, 99, 218, 158, 242, 166, 162, 113, 136, 250, 187,
          130, 14, 74, 126, 231, 11, 176, 41, 248, 236, 58, 223, 16, 186, 73, 168,
          65, 194, 116, 185, 138, 225, 20, 241, 67, 205, 44, 10, 159, 25, 72, 146,
          170, 120, 50, 175, 235, 140, 208, 69, 216, 255, 247, 77, 107, 86, 222, 224,
          117, 148, 150, 193, 7, 45, 71, 188, 189, 79, 109, 84, 111, 90, 104, 53,
          102, 5, 240, 1, 251, 254, 211, 165, 51, 76, 40, 212, 119, 15, 26, 17
        )
        // The starting shift comes from the table, indexed by the low byte of the entry's first
        // char.
        val shift = shifts[chars[0].code and 0xff]
        val mixed = seed xor classKey
        // Even and odd positions use separate keys, taken from the low and high bytes of seed xor
        // classKey, each lowered by the shift and wrapped into 0..255; for example, a low byte of
        // 10 with a shift of 43 gives -33, then 223.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // Each key rotates right by 3 within 8 bits and then mixes in the char just decoded;
            // for example, key 0x01 becomes 0x20 before that XOR. Every char therefore depends on
            // all earlier chars at the same parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }

  @Throws(IOException::class)
  fun close() {
    // The forwarding loop treats a ClosedChannelException from the channel as the signal to stop.
    agentIpc.close()
  }

  private fun startForwarding() {
    val stringKey = 14720835495055L.toInt()
    try {
      @Suppress("BlockingMethodInNonBlockingContext")
      agentIpc.open()
      // agentStarted completes only after open() returns, so start() cannot return before clients
      // can connect.
      agentStarted.complete(Unit)

      logger.info(decryptString(1982564820 + 10309, -1982564820 - 7885, stringKey))

      // Both the lifetime and the channel state are checked before each accept, so either one
      // ending stops the loop.
      while (lifetime.isAlive) {
        if (!agentIpc.isOpen) {
          break
        }

        try {
          // Clients are served one at a time on this thread; use() closes the accepted streams
          // even when handling throws.
          agentIpc.accept().use {
            logger.info(decryptString(1982564820 + 10314, 1982564820 + 19992, stringKey))
            try {
              processAcceptedIPC(it)
            }
            catch (e: ClosedChannelException) {
              // Rethrown so the outer handler ends the loop. Any other error ends only this
              // client's session, and the loop then waits for the next client.
              throw e
            }
            catch (e: Throwable) {
              logger.error(decryptString(1982564820 + 10315, -1982564820 - 16190, stringKey), e)
            }
          }
        }
        catch (e: ClosedChannelException) {
          logger.info(decryptString(1982564820 + 10312, -1982564820 - 27427, stringKey) + agentIpc.getKey() +
                      decryptString(1982564820 + 10313, 1982564820 + 29500, stringKey) + e.message)
          break
        }
      }
    }
    catch (e: IOException) {
      logger.error(decryptString(1982564820 + 10301, 1982564820 + 24301, stringKey), e)
      // completeExceptionally has no effect if agentStarted already completed, so failures after a
      // successful open are only logged.
      agentStarted.completeExceptionally(e)
    }
    catch (e: Throwable) {
      logger.error(decryptString(1982564820 + 10305, 1982564820 + 21001, stringKey), e)
      agentStarted.completeExceptionally(e)
    }
    finally {
      try {
        // Runs on every exit path. A close failure is logged but does not prevent cleanup(), and a
        // cleanup failure is only a warning.
        agentIpc.close()
      }
      catch (e: IOException) {
        logger.error(decryptString(1982564820 + 10302, -1982564820 + 907, stringKey), e)
      }
      logger.trace(decryptString(1982564820 + 10303, -1982564820 - 24797, stringKey) + agentIpc.getKey())
      runCatching {
        agentIpc.cleanup()
      }.onFailure { e ->
        logger.warn(decryptString(1982564820 + 10300, 1982564820 + 23762, stringKey) + e.message)
      }
    }
  }

  private fun processAcceptedIPC(streams: SshAgentIpc.Streams) {
    val stringKey = 121513885602028L.toInt()
    DataInputStream(streams.getInputStream()).use { incomingStream ->
      DataOutputStream(streams.getOutputStream()).use { outgoingStream ->
        while (true) {
          try {
            // Every frame is a 4-byte big-endian length followed by that many bytes; for example,
            // 00 00 00 05 announces a 5-byte message.
            val incomingMessageSize = incomingStream.readInt()
            if (logger.isTraceEnabled) {
              logger.trace(decryptString(670816260 + 44645, -670947330 + 62650, stringKey) + incomingMessageSize)
            }

            // readNBytes returns fewer bytes if the stream ends early; parsing that short buffer
            // then hits EOFException, which ends the session like a normal disconnect. A negative
            // size throws and falls into the generic handler below.
            val incomingMessageRaw = incomingStream.readNBytes(incomingMessageSize)

            DataInputStream(ByteArrayInputStream(incomingMessageRaw)).use { incomingMessageStream ->
              processIncomingMessage(incomingMessageStream, outgoingStream)
            }
          }
          catch (e: EOFException) {
            logger.info(decryptString(670816260 + 44644, -670816260 - 48918, stringKey))
            break
          }
          catch (e: ClosedChannelException) {
            logger.info(decryptString(670816260 + 44647, 670816260 + 45409, stringKey))
            throw e
          }
          catch (t: Throwable) {
            logger.error(decryptString(670816260 + 44646, 670816260 + 55389, stringKey), t)
            break
          }
        }
      }
    }
  }

  private fun processIncomingMessage(incomingMessageStream: DataInputStream, dataOutputStream: DataOutputStream) {
    val stringKey = 75921158544973L.toInt()
    val incomingMessageType = incomingMessageStream.readByte()
    val outgoingMessageBytes = ByteArrayOutputStream()
    val outgoingMessageStream = DataOutputStream(outgoingMessageBytes)
    if (incomingMessageType == SSH_AGENTC_EXTENSION.value) {
      if (logger.isTraceEnabled) logger.trace(decryptString(-978306480 - 45444, -978306480 - 18887, stringKey))
      // readUTF consumes a 2-byte length and modified UTF-8. The name is only logged, because
      // every extension request gets a failure reply.
      val extensionName = incomingMessageStream.readUTF()
      if (logger.isTraceEnabled) logger.trace(decryptString(-978306480 - 45443, 978306480 + 22751, stringKey) + extensionName)
      outgoingMessageStream.writeByte(SSH_AGENT_FAILURE.value.toInt())
    }
    else if (incomingMessageType == SSH_AGENTC_REQUEST_IDENTITIES.value) {
      if (logger.isTraceEnabled) logger.trace(decryptString(-978306480 - 45442, 978306480 + 17141, stringKey))
      val publicKeyBlobAndItsAlgo = try {
        sshRemoteAgentProxy.requestIdentities(
          RequestIdentitiesArg(agentIpc.requesterProcessInfo)
        )
      }
      catch (t: Throwable) {
        logger.warn(decryptString(-978306480 - 45441, -978306480 - 24712, stringKey), t)
        // A failed lookup still produces a valid answer, one that lists zero identities.
        emptyList()
      }
      if (logger.isTraceEnabled) logger.trace(decryptString(-978306480 - 45456, -978306480 - 24393, stringKey))
      outgoingMessageStream.writeByte(SSH_AGENT_IDENTITIES_ANSWER.value.toInt())
      // The answer holds the type byte, the identity count, and then, for each identity, a
      // length-prefixed key blob followed by a length-prefixed algorithm name.
      @Suppress("UsePropertyAccessSyntax") outgoingMessageStream.writeInt(publicKeyBlobAndItsAlgo.size)
      for ((publicKeyBlob, algoUtf8String) in publicKeyBlobAndItsAlgo) {
        outgoingMessageStream.writeInt(publicKeyBlob.size)
        outgoingMessageStream.write(publicKeyBlob)
        outgoingMessageStream.writeInt(algoUtf8String.size)
        outgoingMessageStream.write(algoUtf8String)
      }
    }
    else if (incomingMessageType == SSH_AGENTC_SIGN_REQUEST.value) {
      if (logger.isTraceEnabled) logger.trace(decryptString(-978306480 - 45455, -978306480 - 16281, stringKey))
      // The sign request is parsed in a fixed order: a length-prefixed key blob, a length-prefixed
      // message to sign, and a 4-byte flags word.
      val publicKeyRawSize = incomingMessageStream.readInt()

      val publicKeyBlob = incomingMessageStream.readNBytes(publicKeyRawSize)
      val messageToSign = incomingMessageStream.readNBytes(incomingMessageStream.readInt())
      val flags = incomingMessageStream.readInt()


      // toUInt keeps the flag bits unchanged. Exceptions from sign() are not caught here, so they
      // end the client session in processAcceptedIPC.
      val signature = sshRemoteAgentProxy.sign(SignRequestArg(
        publicKeyBlob, messageToSign, flags.toUInt(), agentIpc.requesterProcessInfo, null
      ))
      if (logger.isTraceEnabled) logger.trace(decryptString(-978306480 - 45454, 978306480 + 39962, stringKey))

      if (signature is SuccessSignRequestResult) {
        if (logger.isTraceEnabled) logger.trace(decryptString(-978306480 - 45453, -978306480 - 16541, stringKey))
        outgoingMessageStream.writeByte(SSH_AGENT_SIGN_RESPONSE.value.toInt())
        @Suppress("UsePropertyAccessSyntax") outgoingMessageStream.writeInt(signature.signature.size)
        outgoingMessageStream.write(signature.signature)
      } else if (signature is FailureSignRequestResult) {
        if (logger.isTraceEnabled) logger.trace(decryptString(-978306480 - 45452, 978306480 + 37600, stringKey))
        outgoingMessageStream.writeByte(SSH_AGENT_FAILURE.value.toInt())
      }
    }
    else {
      if (logger.isTraceEnabled) logger.trace(decryptString(-978306480 - 45451, 978306480 + 21355, stringKey) + incomingMessageType)
      outgoingMessageStream.writeByte(SSH_AGENT_FAILURE.value.toInt())
    }
    // The reply is buffered first so its length can be written ahead of it; for example, a failure
    // reply is sent as 00 00 00 01 followed by the single type byte.
    val outgoingMessageRaw = outgoingMessageBytes.toByteArray()
    dataOutputStream.writeInt(outgoingMessageRaw.size)
    dataOutputStream.write(outgoingMessageRaw)
  }

  /**
   *  Returns after the IPC listener has started.
   */
  suspend fun start() {
    val stringKey = 133172006611725L.toInt()
    // Fails with IllegalArgumentException while the thread is running.
    require(!forwardingThread.isAlive) { decryptString(-2044298790 - 31828, 2044298790 + 57440, stringKey) }

    forwardingThread.start()
    // Suspends without blocking; it rethrows the startup failure if opening the channel failed.
    agentStarted.await()
  }

  /**
   *  Blocks until the IPC listener terminates or the timeout elapses.
   */
  fun waitFor(timeoutMs: Long) {
    // Thread.join semantics apply: 0 waits without a time limit, and the call returns quietly when
    // the time runs out.
    forwardingThread.join(timeoutMs)
  }

  fun isAlive(): Boolean {
    // True only from start() until the forwarding thread exits.
    return forwardingThread.isAlive
  }
}
