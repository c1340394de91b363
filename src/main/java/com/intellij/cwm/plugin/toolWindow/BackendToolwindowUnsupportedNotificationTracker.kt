/*
 * Shows a warning header on tool windows that the backend reports as unsupported while at least
 * one follower is present, and takes it down when the last follower leaves. The constructor wires
 * three reactions: a tool-window-shown listener, a subscription to the followers list, and a
 * handler for the session property turning false. addNotification and removeNotification share
 * each decorator's header slot, plus the client property KEY that marks a warning the user closed.
 * The companion unpacks its string table once and decodes entries lazily through decodeString.
 */
package com.intellij.cwm.plugin.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.CodeWithMeBackendBundle
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.toolWindow.InternalDecoratorImpl
import com.intellij.ui.ClientProperty
import com.intellij.ui.EditorNotificationPanel
import com.intellij.util.ui.JBUI
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.reactive.whenFalse
import com.jetbrains.rdserver.toolWindow.BackendToolWindowModeProvider

/**
 * One instance serves one project; construction throws if the project has no session for the local
 * client.
 */
class BackendToolwindowUnsupportedNotificationTracker(
  val project: Project
) {

  companion object {
    /**
     * Used by position within each chunk, cycling every seven characters.
     */
    private val BLOB_XOR_KEYS = intArrayOf(106, 45, 60, 88, 22, 24, 45)

    /**
     * Indexed by the low byte of an entry's first character; the value is subtracted from both key
     * bytes in decodeString.
     */
    private val DECODE_TABLE = intArrayOf(0x8E, 0xEF, 0xFE, 0x52, 0xE1, 0x58, 0x56, 0x7D, 0xF8, 0x77, 0x2E, 0x59, 0x9B, 0x1A, 0x23, 0x36, 0x42, 0x43, 0x37, 0x63, 0xB4, 0xD7, 0x33, 0xE4, 0xFD, 0x17, 0x53, 0x28, 0x6F, 0xC2, 0xE9, 0xA0, 0x45, 0x85, 0xC8, 0x32, 0x7E, 0x91, 0xCA, 0x39, 0xA2, 0xDC, 0x0C, 0x73, 0x78, 0x9D, 0x96, 0x54, 0xFA, 0x93, 0x11, 0xFF, 0xC4, 0x25, 0xA7, 0x0A, 0x68, 0xD4, 0x5B, 0xF6, 0x1E, 0x70, 0x67, 0xCC, 0xDB, 0xF9, 0x86, 0x3B, 0x9A, 0x0B, 0x0D, 0x7F, 0x2D, 0xDD, 0x50, 0xB9, 0xB5, 0xCF, 0xE6, 0xE5, 0xB2, 0xC7, 0xB8, 0xE0, 0x3E, 0x8D, 0x61, 0xE8, 0xC0, 0xCE, 0xE2, 0x5F, 0x62, 0x08, 0x4D, 0x71, 0x3A, 0x5C, 0x41, 0xB7, 0x1D, 0x1F, 0xA9, 0xAA, 0x15, 0x03, 0x34, 0x29, 0x13, 0x27, 0x69, 0x0F, 0x9C, 0x24, 0x9E, 0xEE, 0xD5, 0x2F, 0x76, 0x12, 0x79, 0xD1, 0x75, 0x8C, 0xBF, 0xBA, 0xF2, 0xD0, 0xBB, 0x1B, 0x9F, 0xB0, 0xF4, 0xED, 0xBC, 0x6E, 0x14, 0xA1, 0xC6, 0x47, 0x66, 0xD2, 0x89, 0x21, 0x7C, 0x92, 0x88, 0x8A, 0xF5, 0x3F, 0xC1, 0x74, 0x98, 0xD9, 0x83, 0x90, 0x44, 0xE3, 0xC5, 0x48, 0x4F, 0xD6, 0x51, 0xC9, 0xE7, 0xDF, 0x84, 0x2C, 0xA8, 0x30, 0x5A, 0x60, 0xB6, 0x22, 0x99, 0xAD, 0xDA, 0x3C, 0xAF, 0xF1, 0x18, 0x05, 0x6B, 0xAE, 0x8B, 0x5E, 0x35, 0xA3, 0x94, 0x82, 0x09, 0x40, 0x8F, 0xD3, 0x1C, 0x4B, 0xEA, 0xA4, 0xF0, 0xEC, 0xAB, 0xF7, 0xCB, 0x57, 0x81, 0xF3, 0x7A, 0x00, 0x3D, 0xD8, 0x2B, 0xB3, 0xA6, 0x02, 0x87, 0xA5, 0x31, 0x7B, 0x97, 0x19, 0x72, 0x07, 0xDE, 0x4C, 0x95, 0x10, 0x49, 0x5D, 0x6C, 0x2A, 0x06, 0xB1, 0x26, 0x55, 0x16, 0xCD, 0x01, 0x6D, 0x4A, 0xC3, 0x6A, 0xEB, 0xFC, 0x20, 0x80, 0xFB, 0x0E, 0x04, 0x38, 0x4E, 0x65, 0xAC, 0x64, 0xBE, 0x46, 0xBD)

    // Strings are stored encrypted: two packed blobs are unpacked here, each entry is decoded on first use
    private val encodedStrings: Array<String> = unpackStrings()
    /**
     * Decoded cache with the same indices as encodedStrings; null means not decoded yet.
     */
    private val decodedStrings: Array<String?> = arrayOfNulls<String>(8)

    /**
     * Companion initializers run in declaration order, so this must stay below encodedStrings and
     * decodedStrings, which decodeString reads.
     */
    val KEY: Key<Boolean> = Key.create<Boolean>(decodeString(-1375251832, 1375259820, 6254847633339L.toInt()))

    /**
     * The blobs are appended in order, so the second blob's entries get indices after the first's.
     */
    private fun unpackStrings(): Array<String> {
      val result = ArrayList<String>(8)
      unpackBlob("", 7, 74, result)
      unpackBlob("", 30, 12, result)
      return result.toTypedArray()
    }

    // A blob is a first chunk of fixed length followed by chunks each prefixed with its length char
    private fun unpackBlob(blob: String, firstLength: Int, base: Int, out: MutableList<String>) {
      var pos = 0
      var len = firstLength
      while (true) {
        val chars = blob.substring(pos, pos + len).toCharArray()
        for (j in chars.indices) {
          // The position j restarts at zero for every chunk, so the key cycle restarts too.
          chars[j] = (chars[j].code xor (base xor BLOB_XOR_KEYS[j % 7])).toChar()
        }
        out.add(String(chars).intern())
        pos += len
        if (pos >= blob.length) break
        // The length prefix is a raw character code, and the increment below skips past it.
        len = blob[pos].code
        pos++
      }
    }

    private fun decodeString(slot: Int, key: Int, mask: Int): String {
      // The index is kept to 16 bits and must land inside both arrays.
      val index = (slot xor mask xor 0xfffff535.toInt()) and 0xFFFF
      if (decodedStrings[index] == null) {
        val ch = encodedStrings[index].toCharArray()
        val t = DECODE_TABLE[ch[0].code and 0xFF]
        val k = key xor mask
        // Subtraction wraps into 0..255, for example a low key byte of 10 with t of 30 gives 236.
        var k1 = (k and 0xFF) - t
        if (k1 < 0) k1 += 256
        var k2 = ((k and 0xFFFF) ushr 8) - t
        if (k2 < 0) k2 += 256
        for (ix in ch.indices) {
          val x = ch[ix]
          if (ix % 2 == 0) {
            ch[ix] = (x.code xor k1).toChar()
            // Rotates the 8-bit key right by three and mixes in the decoded character, so each key
            // depends on earlier output and decoding must run in order.
            k1 = ((k1 ushr 3) or (k1 shl 5)) xor ch[ix].code and 0xFF
          } else {
            // Odd positions use the second key byte, and even positions use the first.
            ch[ix] = (x.code xor k2).toChar()
            k2 = ((k2 ushr 3) or (k2 shl 5)) xor ch[ix].code and 0xFF
          }
        }
        decodedStrings[index] = String(ch).intern()
      }
      return decodedStrings[index]!!
    }
  }

  init {
    val connection = project.messageBus.connect()
    val session = ClientSessionsManager.getProjectSession(project, ClientId.localId)!!
    connection.subscribe(ToolWindowManagerListener.TOPIC, object : ToolWindowManagerListener {
      override fun toolWindowShown(toolWindow: ToolWindow) {
        // Windows shown while nobody follows get no warning.
        if (!hasFollowers()) return
        val mode = BackendToolWindowModeProvider.getBackendToolWindowMode(toolWindow.id, session)
        if (mode.isUnsupported) {
          addNotification(toolWindow)
        }
      }
    })

    // Records whether warnings are currently applied, so only a change between having followers
    // and having none triggers a scan.
    var isShown = false
    UserManager.getInstance(project).followersList.advise(project.lifetime) {
      val hasFollowers = hasFollowers()
      if (hasFollowers) {
        if (!isShown) {
          isShown = true
          val toolWindowManager = ToolWindowManager.getInstance(project)
          // Covers windows that were already open; windows opened later are handled by the
          // listener above.
          for (id in toolWindowManager.toolWindowIds) {
            val toolWindow = toolWindowManager.getToolWindow(id) ?: continue
            val mode = BackendToolWindowModeProvider.getBackendToolWindowMode(id, session)
            if (mode.isUnsupported) {
              addNotification(toolWindow)
            }
          }
        }
      }
      else {
        // Removal only happens after an earlier pass added warnings.
        if (!isShown) return@advise
        isShown = false

        val toolWindowManager = ToolWindowManager.getInstance(project)
        for (id in toolWindowManager.toolWindowIds) {
          val toolWindow = toolWindowManager.getToolWindow(id) ?: continue
          removeNotification(toolWindow)
        }
      }
    }

    // When the session is switched off, the closed marks are cleared so a later session shows the
    // warnings again.
    UserManager.getInstance(project).sessionEnabledProperty.whenFalse(project.lifetime) {
      val toolWindowManager = ToolWindowManager.getInstance(project)
      for (id in toolWindowManager.toolWindowIds) {
        val toolWindow = toolWindowManager.getToolWindow(id) ?: continue
        if (toolWindow.contentManagerIfCreated == null) continue
        val decorator = (toolWindow as? ToolWindowEx)?.decorator as? InternalDecoratorImpl ?: continue
        ClientProperty.remove(decorator, KEY)
      }
    }
  }

  private fun hasFollowers() = UserManager.getInstance(project).followersList.isNotEmpty()

  private fun addNotification(window: ToolWindow) {
    // Windows whose content manager has not been created are skipped.
    if (window.contentManagerIfCreated == null) return
    val decorator = (window as? ToolWindowEx)?.decorator as? InternalDecoratorImpl ?: return

    // The user closed this warning earlier.
    if (ClientProperty.get(decorator, KEY) == true) return
    // A header that is already present is never replaced.
    if (decorator.headerComponent == null) {
      decorator.headerComponent = MyNotification().apply {
        text = CodeWithMeBackendBundle.message(decodeString(1687145635, -1687157823, 35805455202708L.toInt()))
        toolTipText = CodeWithMeBackendBundle.message(decodeString(1687145634, 1687127711, 35805455202708L.toInt()))
        setCloseAction {
          val headerComponent = decorator.headerComponent
          // Does nothing if the header was swapped for another component in the meantime.
          if (headerComponent !is MyNotification) return@setCloseAction
          // Sets the mark before clearing the header, so a later add skips this window.
          ClientProperty.put(decorator, KEY, true)
          decorator.headerComponent = null
        }
      }
    }
  }

  private fun removeNotification(window: ToolWindow) {
    if (window.contentManagerIfCreated == null) return
    val decorator = (window as? ToolWindowEx)?.decorator as? InternalDecoratorImpl ?: return
    // Clears only the header this class installed and leaves other headers alone.
    if (decorator.headerComponent !is MyNotification) return
    decorator.headerComponent = null
  }

  /**
   * The type tag lets the other methods recognize their own header, drawn on the theme's warning
   * background.
   */
  private class MyNotification : EditorNotificationPanel(JBUI.CurrentTheme.Validator.warningBackgroundColor())
}
