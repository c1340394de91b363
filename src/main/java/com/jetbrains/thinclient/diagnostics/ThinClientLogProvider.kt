/*
 * Builds the log entries the log uploader attaches, splitting session log folders into a
 * current-session group and an other-sessions group. The log root is the parent of the configured
 * log directory when that directory itself matches the session-name pattern, and the directory
 * itself otherwise. When a project is given, the host is asked over the protocol model for
 * fingerprints, with a timeout. Each session folder's sessions JSON is then compared against them,
 * and folder names are compared instead when the host gives no answer. Labels, the pattern and the
 * error message come from decryptString, which reads companion tables filled once when the
 * companion initializes.
 */
package com.jetbrains.thinclient.diagnostics

import com.intellij.ide.logsUploader.LogProvider
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.codeWithMeDiagnosticsModel
import com.jetbrains.rd.platform.codeWithMe.fingerprint.Fingerprint
import com.jetbrains.rd.platform.codeWithMe.fingerprint.FingerprintJsonManager
import com.jetbrains.thinclient.protocol.protocolModel
import java.nio.file.Path
import kotlin.io.path.name
import kotlin.io.resolve
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.withTimeoutOrNull

class ThinClientLogProvider : LogProvider {
  override fun getAdditionalLogFiles(project: Project?): List<LogProvider.LogsEntry> {
    // The Long is cut to its low 32 bits, and that Int is the shared key passed to every
    // decryptString call in this method.
    val stringKey = 94220890765125L.toInt()
    // The same regex decides both whether logsDir is a session folder and which children of the
    // root count as session folders.
    val logSessionRegex = decryptString(2101794613, -2101798164, stringKey).toRegex()
    val logsDir = PathManager.getLogDir()
    val isPathToCurrentSession = logSessionRegex.matches(logsDir.name)

    // if logsDir is itself a session folder, its parent holds all session folders;
    // otherwise logsDir is offered as a whole and there is no current session folder
    val (currentSessionDir, rootLogsDir) = if (isPathToCurrentSession) {
      logsDir to logsDir.parent
    } else {
      null to logsDir
    }

    return try {
      // Stays null without a project, or when withTimeoutOrNull gives up after
      // GET_FINGERPRINTS_TIMEOUT seconds and returns null, so the later name-based fallback
      // applies.
      val hostFingerprints = if (project != null) {
        runBlockingCancellable {
          // asks the host for the fingerprints of the sessions it considers relevant for this client
          withTimeoutOrNull(GET_FINGERPRINTS_TIMEOUT.seconds) {
            project.protocolModel().codeWithMeDiagnosticsModel
              .getFingerprints.startSuspending(Unit)
          }
        }?.fingerprints
      } else null

      val currentSessionLogs = mutableListOf<Path>()
      val otherSessionLogs = mutableListOf<Path>()

      // listFiles returns null when the root is not a readable directory; the whole root is then
      // offered as one entry with an empty label.
      val files = rootLogsDir.toFile().listFiles() ?: return listOf(LogProvider.LogsEntry("", listOf(rootLogsDir)))
      for (logFile in files) {
        // Plain files and folders whose names don't match the session pattern are ignored
        // entirely.
        if (!logFile.isDirectory || !logSessionRegex.matches(logFile.name))
          continue

        val sessionsJsonFile = logFile.resolve(FingerprintJsonManager.SESSIONS_JSON)
        // With no sessions JSON the list is empty, so hasMatchingFp is false and the folder falls
        // through to the other branches.
        val strClientFingerprints = if (sessionsJsonFile.exists()) {
          FingerprintJsonManager().getFingerprints(sessionsJsonFile.toPath(), false)
        } else emptyList()

        // A fingerprint match puts the folder in the current group even when its name differs from
        // currentSessionDir.
        if (hasMatchingFp(strClientFingerprints, hostFingerprints)) {
          currentSessionLogs.add(logFile.toPath())
        } else {
          // Name matching is used only when the host gave no list at all; a non-null but empty
          // list sends every folder to the other group.
          if (hostFingerprints == null) {
            // no host fingerprints -> match the folder name against the current session folder
            val isCurrentSession = logFile.name == currentSessionDir?.name
            if (isCurrentSession) {
              currentSessionLogs.add(logFile.toPath())
            } else {
              otherSessionLogs.add(logFile.toPath())
            }
          } else {
            otherSessionLogs.add(logFile.toPath())
          }
        }
      }

      val currentSessionLogsEntry = LogProvider.LogsEntry(decryptString(2101794615, 2101788146, stringKey), currentSessionLogs)
      val otherSessionLogsEntry = LogProvider.LogsEntry(decryptString(2101794614, 2101778262, stringKey), otherSessionLogs)

      // Both entries are returned even when their path lists are empty, with the current-session
      // entry first.
      listOf(currentSessionLogsEntry, otherSessionLogsEntry)
    }
    catch (e: CancellationException) {
      // Rethrown so that cancellation of runBlockingCancellable reaches the caller instead of
      // being logged as an error.
      throw e
    }
    catch (e: java.lang.Exception) {
      LOG.error(decryptString(2101794609, -2101792623, stringKey), e)
      emptyList()
    }
  }

  /**
   * For example, host ["a","b"] and client fingerprints with values "c" and "b" give true. A null
   * or empty host list, or a null client list, gives false.
   */
  private fun hasMatchingFp(clientFingerprints: List<Fingerprint>?, hostFingerprints: List<String>?): Boolean {
    if (hostFingerprints.isNullOrEmpty()) {
      return false
    }

    return clientFingerprints?.any { fp -> hostFingerprints.contains(fp.fingerprint) } == true
  }

  companion object {
    /**
     * Timeout (in seconds) for fetching fingerprints from the host via `getFingerprints`.
     */
    const val GET_FINGERPRINTS_TIMEOUT = 10

    // per-position keys used when unpacking the packed string segments
    private val SEGMENT_KEYS = intArrayOf(18, 80, 18, 92, 66, 114, 30)

    // key offsets selected by the first character of an encoded string
    private val KEY_SHIFTS = intArrayOf(
      148, 209, 27, 186, 220, 49, 249, 166, 181, 101,
      102, 116, 94, 145, 79, 120, 92, 250, 213, 175,
      131, 245, 158, 119, 248, 141, 152, 62, 124, 205,
      240, 196, 244, 136, 176, 184, 146, 147, 15, 149,
      154, 201, 165, 238, 167, 168, 7, 81, 96, 111,
      44, 174, 64, 178, 37, 218, 207, 127, 137, 162,
      68, 237, 159, 223, 55, 187, 208, 17, 254, 83,
      156, 89, 182, 114, 117, 75, 14, 61, 63, 70,
      34, 227, 110, 40, 30, 122, 252, 241, 177, 6,
      246, 33, 143, 214, 87, 215, 180, 190, 253, 202,
      118, 142, 179, 211, 8, 139, 1, 31, 183, 24,
      76, 126, 32, 132, 222, 95, 255, 128, 47, 217,
      109, 43, 104, 155, 150, 210, 247, 221, 113, 138,
      225, 57, 16, 212, 243, 82, 26, 91, 85, 53,
      121, 236, 35, 25, 191, 21, 229, 51, 103, 100,
      206, 216, 130, 73, 12, 226, 50, 93, 219, 161,
      38, 230, 224, 77, 251, 232, 200, 99, 72, 98,
      78, 69, 123, 108, 151, 3, 13, 105, 144, 133,
      0, 140, 66, 80, 171, 20, 39, 173, 197, 88,
      11, 169, 194, 46, 135, 242, 5, 203, 45, 233,
      115, 129, 198, 164, 188, 29, 185, 157, 134, 28,
      235, 97, 4, 56, 54, 2, 18, 234, 106, 74,
      23, 153, 199, 71, 107, 231, 52, 36, 172, 58,
      65, 170, 9, 10, 192, 90, 42, 60, 86, 163,
      193, 160, 189, 239, 195, 125, 19, 67, 84, 112,
      22, 228, 59, 41, 48, 204
    )

    private val encryptedStrings = arrayOfNulls<String>(5)
    private val decryptedStrings = arrayOfNulls<String>(5)

    init {
      // unpackStrings returns the next free slot, so the second call appends after the segments
      // the first call wrote.
      val count = unpackStrings("", 53, 47, encryptedStrings, 0)
      unpackStrings("", 5, 5, encryptedStrings, count)
    }

    /** Splits a packed string into length-prefixed segments and unmasks each of them. */
    private fun unpackStrings(packed: String, firstLength: Int, seed: Int, into: Array<String?>, start: Int): Int {
      // Each segment after the first is preceded by one char whose code is its length. With
      // firstLength 3, chars 0..2 form the first segment, char 3 holds the next length, and that
      // segment starts at 4. Each char is XORed with seed xor SEGMENT_KEYS[index % 7] and the
      // result is interned.
      var count = start
      var length = firstLength
      var pos = -1
      while (true) {
        pos++
        val chars = packed.substring(pos, pos + length).toCharArray()
        var index = 0
        do {
          chars[index] = (chars[index].code xor (seed xor SEGMENT_KEYS[index % 7])).toChar()
          index++
        } while (index < chars.size)
        into[count++] = String(chars).intern()
        pos += length
        if (pos >= packed.length) {
          return count
        }
        length = packed[pos].code
      }
    }

    private fun decryptString(index: Int, seed: Int, key: Int): String {
      // Only the low 16 bits of index xor key xor the mask select the slot in both tables.
      val slot = (index xor key xor 0xffffa070.toInt()) and 0xffff
      // Results are cached per slot, so each string is decoded at most once.
      decryptedStrings[slot]?.let { return it }

      val chars = encryptedStrings[slot]!!.toCharArray()
      // The low byte of the still-encoded first char picks the shift from KEY_SHIFTS.
      val shift = KEY_SHIFTS[chars[0].code and 0xff]
      val mixed = seed xor key
      // The low byte of seed xor key minus the shift, wrapped into 0..255; for example, low byte
      // 10 and shift 20 give -10, then 246.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      // Derived the same way from the second byte of seed xor key.
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      // Even and odd positions use separate running keys. After each char its key is rotated right
      // by 3 within 8 bits and XORed with the decoded char, so every output depends on the earlier
      // chars of the same parity.
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        } else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      val decrypted = String(chars).intern()
      decryptedStrings[slot] = decrypted
      return decrypted
    }
  }
}

/**
 * Used by the catch block to report failures before an empty list is returned.
 */
private val LOG = logger<ThinClientLogProvider>()
