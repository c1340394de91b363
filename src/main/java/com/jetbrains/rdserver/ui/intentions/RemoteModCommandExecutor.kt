/*
 * Guards mod-command execution for guest clients of a shared session. The interactive and batch
 * entry points first check whether the caller is a guest, and if so check the command tree against
 * an allow list for that mode. A command that fails the check is not run; a prebuilt error command
 * goes through the same superclass path instead. Non-guests, and callers with no session, go
 * straight to the superclass. The companion supplies the error text and registry key from a string
 * table that is unmasked in its initializer and decoded lazily per slot.
 */
package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeWithMe.ClientId
import com.intellij.lang.impl.modcommand.ModCommandExecutorImpl
import com.intellij.modcommand.ActionContext
import com.intellij.modcommand.ModChooseAction
import com.intellij.modcommand.ModCommand
import com.intellij.modcommand.ModCommandExecutor
import com.intellij.modcommand.ModCompositeCommand
import com.intellij.modcommand.ModCopyToClipboard
import com.intellij.modcommand.ModCreateFile
import com.intellij.modcommand.ModDeleteFile
import com.intellij.modcommand.ModDisplayMessage
import com.intellij.modcommand.ModEditOptions
import com.intellij.modcommand.ModHighlight
import com.intellij.modcommand.ModMoveFile
import com.intellij.modcommand.ModNavigate
import com.intellij.modcommand.ModNothing
import com.intellij.modcommand.ModOpenUrl
import com.intellij.modcommand.ModShowConflicts
import com.intellij.modcommand.ModStartRename
import com.intellij.modcommand.ModStartTemplate
import com.intellij.modcommand.ModUpdateFileText
import com.intellij.modcommand.ModUpdateReferences
import com.intellij.modcommand.ModUpdateSystemOptions
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.editor.ClientEditorManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rdserver.SplitBackendBundle

class RemoteModCommandExecutor : ModCommandExecutorImpl() {
  /**
   * Built once per executor and passed to the superclass in place of any rejected command, so
   * guests see an error instead of a silent no-op.
   */
  private val commandIsNotAvailable: ModCommand =
    ModCommand.error(SplitBackendBundle.message(decode(1973783130 + 37669, -1973783130 - 37877, 112070555499818L.toInt())))

  /**
   * A getter, not a stored value, so the registry flag is read again on every check and a change
   * applies without a restart.
   */
  private val canShowDialog: Boolean
    get() = Registry.`is`(decode(1081065360 - 40204, 1081065360 - 45208, 59379003900627L.toInt()))

  override fun executeInteractively(context: ActionContext, command: ModCommand, editor: Editor?) {
    // The editor is passed so the client owning that editor decides guest status, not just the
    // calling thread's client.
    if (!isGuest(editor) || isAvailableForInteractive(command)) {
      super.executeInteractively(context, command, editor)
    }
    else {
      super.executeInteractively(context, commandIsNotAvailable, editor)
    }
  }

  /**
   * Recursive for composites: every child must pass, so one blocked child rejects the whole batch,
   * while an empty composite passes. Only ModUpdateSystemOptions is always refused; conflict and
   * option dialogs depend on the registry flag.
   */
  private fun isAvailableForInteractive(command: ModCommand): Boolean {
    return when (command) {
      is ModCompositeCommand -> command.commands().all { isAvailableForInteractive(it) }
      is ModUpdateSystemOptions -> false
      is ModChooseAction -> true
      is ModCopyToClipboard -> true
      is ModOpenUrl -> true
      is ModShowConflicts -> canShowDialog
      is ModCreateFile -> true
      is ModDeleteFile -> true
      is ModMoveFile -> true
      is ModDisplayMessage -> true
      is ModHighlight -> true
      is ModNavigate -> true
      is ModNothing -> true
      is ModStartRename -> true
      is ModStartTemplate -> true
      is ModUpdateFileText -> true
      is ModEditOptions -> canShowDialog
      is ModUpdateReferences -> true
    }
  }

  override fun executeInBatch(context: ActionContext, command: ModCommand): ModCommandExecutor.BatchExecutionResult {
    // No editor here, so guest status comes from the current client alone.
    if (!isGuest() || isAvailableForBatch(command)) {
      return super.executeInBatch(context, command)
    }
    else {
      return super.executeInBatch(context, commandIsNotAvailable)
    }
  }

  /**
   * Looser than the interactive check: dialogs are allowed outright, and only
   * ModUpdateSystemOptions, directly or nested, is refused.
   */
  private fun isAvailableForBatch(command: ModCommand): Boolean {
    return when (command) {
      is ModCompositeCommand -> command.commands().all { isAvailableForBatch(it) }
      is ModUpdateSystemOptions -> false
      is ModShowConflicts -> true
      is ModChooseAction -> true
      is ModCopyToClipboard -> true
      is ModOpenUrl -> true
      is ModCreateFile -> true
      is ModDeleteFile -> true
      is ModMoveFile -> true
      is ModDisplayMessage -> true
      is ModHighlight -> true
      is ModNavigate -> true
      is ModNothing -> true
      is ModStartRename -> true
      is ModStartTemplate -> true
      is ModUpdateFileText -> true
      is ModEditOptions -> true
      is ModUpdateReferences -> true
    }
  }

  /**
   * A missing editor client id falls back to ClientId.current, and a client with no app session
   * counts as not a guest.
   */
  private fun isGuest(editor: Editor? = null): Boolean {
    val clientId = editor?.let { ClientEditorManager.getClientId(it) }
    val effectiveClientId = clientId ?: ClientId.current
    return ClientSessionsManager.getAppSession(effectiveClientId)?.isGuest ?: false
  }

  companion object {
    // Per-position XOR mask applied to the encoded string table
    private val STRING_MASK = intArrayOf(117, 80, 97, 38, 73, 11, 108)

    // Start value of the rolling keys, chosen by the first char of an encoded string
    private val START_KEY_TABLE = intArrayOf(
      157, 156, 29, 59, 118, 85, 128, 205, 43, 28,
      218, 57, 177, 206, 46, 72, 34, 75, 132, 249,
      233, 148, 24, 199, 68, 173, 53, 104, 235, 94,
      184, 16, 47, 17, 42, 215, 116, 88, 139, 161,
      192, 123, 160, 253, 92, 99, 87, 41, 193, 25,
      67, 216, 143, 191, 84, 12, 77, 91, 86, 19,
      48, 110, 141, 146, 242, 250, 196, 226, 8, 78,
      195, 247, 236, 96, 211, 45, 33, 168, 222, 63,
      50, 0, 200, 120, 198, 66, 188, 115, 106, 100,
      230, 114, 227, 109, 36, 62, 61, 98, 213, 103,
      232, 203, 153, 185, 129, 27, 228, 166, 175, 4,
      240, 18, 105, 119, 55, 144, 134, 37, 3, 201,
      40, 229, 180, 130, 170, 121, 151, 49, 172, 32,
      181, 251, 76, 140, 2, 81, 64, 26, 147, 187,
      246, 155, 210, 30, 122, 209, 194, 243, 31, 58,
      73, 56, 239, 190, 221, 197, 69, 11, 165, 52,
      183, 162, 214, 102, 244, 163, 223, 234, 149, 164,
      14, 117, 135, 90, 97, 95, 35, 74, 245, 174,
      13, 7, 113, 9, 93, 71, 1, 23, 154, 65,
      145, 204, 207, 22, 159, 179, 80, 167, 186, 238,
      21, 176, 82, 237, 142, 131, 38, 112, 10, 189,
      182, 5, 231, 169, 107, 178, 108, 127, 79, 60,
      111, 44, 252, 150, 54, 220, 133, 202, 248, 138,
      15, 89, 224, 70, 137, 51, 152, 212, 208, 241,
      20, 158, 101, 255, 219, 126, 125, 39, 136, 171,
      124, 217, 225, 6, 83, 254
    )

    private val encodedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    init {
      // Eleven slots, matching the decoded cache; each slot index computed by decode must fall in
      // 0..10.
      val strings = arrayOfNulls<String>(11)
      var count = 0
      var data = ""
      var dataLength = "".length
      var segmentLength = 26
      var offset = -1
      var key = 82
      var secondPass = false
      // Two length-prefixed segment lists, each unmasked with its own key
      while (true) {
        offset++
        val chars = data.substring(offset, offset + segmentLength).toCharArray()
        for (j in chars.indices) {
          // Each char is XORed with the list key combined with a mask entry chosen by position
          // modulo 7, so the mask repeats every seven chars.
          chars[j] = (chars[j].code xor (key xor STRING_MASK[j % 7])).toChar()
        }
        strings[count++] = String(chars).intern()
        offset += segmentLength
        if (offset < dataLength) {
          // The char just after a segment holds the next segment's length; the increment at the
          // top of the loop then skips past it.
          segmentLength = data[offset].code
          continue
        }
        if (secondPass) {
          break
        }
        // The second list restarts with its own first length and key, and ends the loop once it
        // runs out.
        secondPass = true
        data = ""
        dataLength = "".length
        segmentLength = 19
        offset = -1
        key = 124
      }
      encodedStrings = strings
      decodedStrings = arrayOfNulls(11)
    }

    private fun decode(index: Int, seed: Int, salt: Int): String {
      // The slot comes from the index and salt only; seed affects just the keys.
      val slot = (index xor salt xor 0x6055) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // The first encoded char's low byte picks the start value that both rolling keys are
        // offset by.
        val start = START_KEY_TABLE[chars[0].code and 0xff]
        val mixed = seed xor salt
        // Low byte of seed xor salt, minus start, wrapped into 0..255; for example 5 minus 20
        // gives -15, then 241.
        var evenKey = (mixed and 0xff) - start
        if (evenKey < 0) {
          evenKey += 256
        }
        // Uses the second byte of seed xor salt, so even and odd positions begin from separate
        // keys.
        var oddKey = ((mixed and 0xffff) ushr 8) - start
        if (oddKey < 0) {
          oddKey += 256
        }
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // The key is rotated right by three within eight bits, then XORed with the
            // just-decoded char; for example 0x01 rotates to 0x20 before that XOR. Each key thus
            // depends on the plaintext before it.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        // Cached per slot so each string is decoded at most once; later calls only read the array.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }
}
