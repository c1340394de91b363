/*
 * Turns guest-side connection state changes into user-facing dialogs. onConnectionStateChanged
 * converts a Declined state into a Terminated one through declinedToTerminated and passes it back
 * to the base class's handleConnectionState. A Terminated state goes to showTerminationDialog,
 * which moves to the EDT and picks a dialog by connection code; the dialog calls onDialogClosed
 * with the exit code when it closes. String constants come from a companion pool that is unpacked
 * once when the class loads, then decoded on first request and cached per slot by decodeString.
 */
package com.intellij.cwm.connection

import com.intellij.cwm.frontend.notifications.GuestNotifications
import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.ui.Messages
import com.intellij.platform.split.connection.ConnectionDeclineReason
import com.intellij.util.application
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.connection.ConnectionCode
import com.jetbrains.thinclient.connection.decline.DeclineReasonText
import com.jetbrains.thinclient.connection.handler.ConnectionHandlerBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GuestConnectionHandler(scope: CoroutineScope) : ConnectionHandlerBase(scope) {
  /**
   * Computed once at construction from a decoded prefix and the client id of the application's
   * current session; it also prefixes the error raised for unhandled codes.
   */
  override val sessionLabel: String =
    decodeString(1156368141, -1156356080, 21317079044031L.toInt()) + ClientSessionsUtil.getCurrentSession(application).clientId.value

  /**
   * Only Declined and Terminated are acted on; every other state is ignored. A Declined state is
   * not shown directly but handed to handleConnectionState as a Terminated state.
   */
  override suspend fun onConnectionStateChanged(state: ConnectionStateKind) {
    when (state) {
      is ConnectionStateKind.Declined -> {
        handleConnectionState(declinedToTerminated(state))
      }
      is ConnectionStateKind.Terminated -> {
        showTerminationDialog(state.exitCode, state.message)
      }
      else -> {}
    }
  }

  suspend fun showTerminationDialog(exitCode: Int, message: String?) {
    // ModalityState.any() lets the dialog appear even while another modal dialog is open. This
    // switch must come first because showConnectionDialog asserts that it runs on the EDT.
    withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
      // The exit code is mapped to a ConnectionCode for choosing the dialog, but the close
      // callback receives the raw exit code.
      showConnectionDialog(connectionCodeOf(exitCode), message) { onDialogClosed(exitCode) }
    }
  }

  /**
   * Must run on the EDT, and any code not listed throws IllegalStateException. OK and CONNECTING
   * do nothing and never call onClose. The two relay failures call onClose at once without showing
   * a dialog. TOO_MANY_CONTROLLERS shows an error dialog that does not receive onClose.
   */
  private fun showConnectionDialog(connectionCode: ConnectionCode, message: String?, onClose: (() -> Unit)? = null) {
    // Each decodeString call here uses this value, cut to an Int, as its salt.
    val key = 109558121746144L
    ThreadingAssertions.assertEventDispatchThread()
    when (connectionCode) {
      ConnectionCode.OK -> {}
      ConnectionCode.CONNECTING -> {}
      ConnectionCode.FAILED_TO_REACH_RELAY,
      ConnectionCode.RELAY_PING_FAILED -> {
        onClose?.invoke()
      }
      ConnectionCode.GUEST_LIMIT_REACHED -> GuestNotifications.showGuestLimitReachedDialog(onClose = onClose)
      ConnectionCode.TOO_MANY_CONTROLLERS -> Messages.showErrorDialog(PlatformFrontendSplitBundle.message(decodeString(2095941200, -2095966629, key.toInt())), PlatformFrontendSplitBundle.message(decodeString(2095941207, -2095952432, key.toInt())))
      ConnectionCode.ONE_CONTROLLER_PER_SESSION_FIRST_ATTEMPT -> GuestNotifications.showNoRetriesLeftDialog(onClose = onClose)
      ConnectionCode.SESSION_NOT_AUTHORIZED -> {
        // A null message throws IllegalArgumentException before any dialog is shown, so onClose is
        // not called.
        requireNotNull(message) { decodeString(2095941206, -2095945056, key.toInt()) }
        GuestNotifications.showSessionNotFoundDialog(message, onClose = onClose)
      }
      ConnectionCode.CWM_CONNECTION_DECLINED -> GuestNotifications.showCwmConnectionDeclinedDialog(message, onClose = onClose)
      ConnectionCode.DISCONNECTED_FROM_FREE -> GuestNotifications.showFreeSessionEndedDialog(onClose = onClose)
      ConnectionCode.KICKED_BY_HOST -> GuestNotifications.showKickedByHostDialog(onClose = onClose)
      ConnectionCode.OTHER_CONTROLLER_LAUNCHED -> GuestNotifications.showSessionEndedByHostDialog(message, onClose = onClose)
      ConnectionCode.CWM_HOST_EXITING -> GuestNotifications.showCwmHostExitingDialog(message, onClose = onClose)
      // CWM_OTHER and FAILED_TO_ESTABLISH_SECURE_CONNECTION are handled the same way: a null
      // message is replaced by a bundle message.
      ConnectionCode.CWM_OTHER -> GuestNotifications.showCwmErrorDialog(
        message ?: CodeWithMeCommonBundle.message(decodeString(2095941205, 2095940204, key.toInt())),
        onClose = onClose
      )
      ConnectionCode.FAILED_TO_ESTABLISH_SECURE_CONNECTION -> GuestNotifications.showCwmErrorDialog(
        message ?: CodeWithMeCommonBundle.message(decodeString(2095941205, 2095940204, key.toInt())),
        onClose = onClose
      )
      else -> error(sessionLabel + decodeString(2095941204, 2095968156, key.toInt()) + connectionCode)
    }
  }

  /**
   * Maps each known decline reason to a connection code and that reason's DeclineReasonText. The
   * code's numeric value becomes the Terminated exit code, and an unknown reason throws.
   */
  private fun declinedToTerminated(declined: ConnectionStateKind.Declined): ConnectionStateKind.Terminated {
    val key = 102749559439541L
    val (code, msg) = when (declined.reason) {
      ConnectionDeclineReason.UserDeclined -> ConnectionCode.CONNECTION_DECLINED to DeclineReasonText(ConnectionDeclineReason.UserDeclined).text()
      ConnectionDeclineReason.GuestLimitReached -> ConnectionCode.GUEST_LIMIT_REACHED to DeclineReasonText(ConnectionDeclineReason.GuestLimitReached).text()
      ConnectionDeclineReason.OtherControllerLaunched -> ConnectionCode.OTHER_CONTROLLER_LAUNCHED to DeclineReasonText(ConnectionDeclineReason.OtherControllerLaunched).text()
      ConnectionDeclineReason.HostExit -> ConnectionCode.HOST_EXIT to DeclineReasonText(ConnectionDeclineReason.HostExit).text()
      else -> error(decodeString(1056802830, -1056828510, key.toInt()) + declined.reason)
    }
    return ConnectionStateKind.Terminated(code.code, msg)
  }

  companion object {
    // Xor offsets picked by the first character of an encoded string.
    private val DECODE_OFFSETS = intArrayOf(
      247, 79, 110, 87, 148, 111, 102, 204, 8, 52,
      144, 251, 90, 175, 195, 95, 141, 168, 72, 67,
      233, 27, 106, 103, 188, 182, 170, 117, 12, 167,
      35, 184, 11, 63, 31, 54, 187, 120, 19, 245,
      211, 107, 222, 81, 150, 58, 249, 97, 196, 138,
      70, 154, 53, 2, 223, 156, 201, 207, 185, 200,
      5, 9, 39, 239, 129, 234, 40, 64, 176, 48,
      241, 80, 172, 96, 229, 147, 166, 0, 126, 192,
      236, 60, 116, 49, 14, 108, 57, 13, 36, 55,
      93, 29, 238, 1, 193, 84, 82, 142, 43, 83,
      50, 246, 44, 197, 127, 152, 37, 145, 178, 155,
      61, 162, 160, 203, 74, 169, 163, 68, 177, 59,
      21, 89, 191, 133, 208, 248, 255, 232, 181, 220,
      225, 105, 216, 180, 113, 164, 98, 71, 86, 134,
      101, 10, 153, 226, 202, 66, 115, 235, 213, 159,
      130, 118, 4, 205, 186, 20, 62, 190, 242, 174,
      143, 78, 149, 198, 221, 135, 231, 99, 215, 227,
      132, 17, 194, 104, 75, 157, 23, 219, 243, 47,
      28, 65, 206, 121, 7, 254, 26, 209, 161, 250,
      212, 253, 122, 217, 45, 38, 237, 46, 240, 244,
      94, 158, 128, 173, 32, 16, 124, 136, 151, 140,
      30, 112, 41, 214, 91, 18, 139, 85, 131, 100,
      123, 51, 88, 33, 199, 179, 228, 114, 119, 109,
      76, 3, 92, 22, 73, 24, 56, 146, 183, 6,
      34, 69, 210, 42, 25, 252, 224, 171, 189, 15,
      165, 125, 218, 230, 137, 77
    )

    /**
     * Holds the nine unpacked entries; decodeString indexes it by slot.
     */
    private val stringPool: Array<String?>
    /**
     * Same size as stringPool; each entry stays null until its slot is first requested.
     */
    private val stringCache: Array<String?>

    // Unpacks the length-prefixed encoded string constants from two blobs.
    init {
      // Reads chunks from a blob, XORs each character with key xor a mask that cycles through
      // seven values, and interns the result. The character after each chunk gives the next
      // chunk's length. Once the first blob is used up, the state is reset with a new key and
      // starting length for the second blob, and the loop stops after that one.
      val decoded = arrayOfNulls<String>(9)
      var count = 0
      var blob = ""
      var blobLength = ""
        .length
      var chunkLength = '\u0002'.code
      var pos = -1
      var key = 115
      var secondBlob = false
      while (true) {
        // pos starts at -1, so the first chunk begins at 0. Later increments step over the length
        // character. For example, with chunkLength 2 the chunk spans 0..1, pos becomes 2 and holds
        // the next length, and the increment moves it to 3.
        pos++
        val chars = blob.substring(pos, pos + chunkLength).toCharArray()
        var k = 0
        do {
          // The mask repeats every seven characters. For k = 8, k % 7 is 1, so the mask is 42;
          // with key 115 the character is XORed with 115 xor 42 = 89.
          val mask = when (k % 7) {
            0 -> 106
            1 -> 42
            2 -> 12
            3 -> 77
            4 -> 76
            5 -> 113
            else -> 21
          }
          chars[k] = (chars[k].code xor (key xor mask)).toChar()
          k++
        } while (k < chars.size)
        decoded[count++] = String(chars).intern()
        pos += chunkLength
        if (pos < blobLength) {
          chunkLength = blob[pos].code
          continue
        }
        if (secondBlob) {
          break
        }
        blob = ""
        blobLength = ""
          .length
        chunkLength = '\u001e'.code
        pos = -1
        key = 26
        secondBlob = true
      }
      stringPool = decoded
      stringCache = arrayOfNulls(9)
    }

    // Resolves an encoded string constant by its obfuscated index and caches the result.
    private fun decodeString(index: Int, seed: Int, salt: Int): String {
      // Only the low 16 bits of the combined value are kept, and the result must be below 9 to
      // index the pool and cache.
      val slot = (index xor salt xor 0x48b3) and 0xffff
      if (stringCache[slot] == null) {
        val chars = stringPool[slot]!!.toCharArray()
        // The offset is chosen from the table by the low byte of the first encoded character.
        val offset = DECODE_OFFSETS[chars[0].code and 0xff]
        val mixed = seed xor salt
        // The low byte of seed xor salt, minus the offset, is wrapped into 0..255. For example, a
        // low byte of 10 with offset 20 gives -10, which becomes 246. oddKey is built the same way
        // from the second byte.
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        for (k in chars.indices) {
          if (k % 2 == 0) {
            chars[k] = (chars[k].code xor evenKey).toChar()
            // The key is rotated right by 3 within 8 bits and XORed with the decoded character, so
            // each character depends on the earlier characters of the same parity and decoding
            // must run in order. For example, 0x01 rotates to 0x20.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[k].code) and 0xff
          }
          else {
            chars[k] = (chars[k].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[k].code) and 0xff
          }
        }
        // Caching the interned result means later calls for the same slot skip decoding and return
        // the same instance.
        stringCache[slot] = String(chars).intern()
      }
      return stringCache[slot]!!
    }
  }
}
