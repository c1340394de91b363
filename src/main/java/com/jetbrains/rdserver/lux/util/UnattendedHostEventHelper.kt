/*
 * Turns an input event received from a client session (key, mouse, input method or window) into an
 * AWT event for a given window and dispatches it through the IDE event queue.
 * convertAndDispatchLxEvent is the entry point: it calls convertLxEvent, which picks the matching
 * fromLx conversion by event subtype and, for window events, resolves the referenced window.
 * Before dispatch, window events may update the toolkit's focused-window peer, mouse events update
 * mouse tracking and the cursor, and input method events may select the previous character. Log
 * and error text comes from a string table filled by the init block and decoded on demand by
 * decryptString.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.jetbrains.rdserver.lux.util

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.openapi.wm.impl.FocusManagerImpl
import com.intellij.platform.impl.toolkit.IdeMouseInfoPeer
import com.intellij.platform.impl.toolkit.IdeToolkit
import com.intellij.util.application
import com.jetbrains.rd.ide.model.LxEvent
import com.jetbrains.rd.ide.model.LxIdeFrameRef
import com.jetbrains.rd.ide.model.LxInputMethodEvent
import com.jetbrains.rd.ide.model.LxKeyEvent
import com.jetbrains.rd.ide.model.LxLuxWindowRef
import com.jetbrains.rd.ide.model.LxMouseEventBase
import com.jetbrains.rd.ide.model.LxNonLuxWindowRef
import com.jetbrains.rd.ide.model.LxPopupWindowRef
import com.jetbrains.rd.ide.model.LxWindowEvent
import com.jetbrains.rd.platform.codeWithMe.lux.util.fromLx
import com.jetbrains.rdserver.lux.awt.peer.LuxWindowPeer
import com.jetbrains.rdserver.lux.services.LuxHostService
import com.jetbrains.rdserver.ui.popup.BackendBeAbstractPopup
import com.jetbrains.rdserver.unattendedHost.getControllerSessionOrNull
import java.awt.AWTEvent
import java.awt.Window
import java.awt.event.MouseEvent
import java.awt.event.WindowEvent
import javax.swing.text.JTextComponent
import sun.awt.AWTAccessor

object UnattendedHostEventHelper {
  /**
   * Used for trace output of each dispatched event and for warnings when a popup window cannot be
   * found.
   */
  private val logger = Logger.getInstance(UnattendedHostEventHelper::class.java)

  /**
   * Filled in order by the init block; decryptedStrings is a parallel cache using the same slot
   * numbers, where null means that slot has not been decoded yet.
   */
  private val encryptedStrings = arrayOfNulls<String>(14)
  private val decryptedStrings = arrayOfNulls<String>(14)

  // Unpacks the string table: two runs of length-prefixed chunks, each run XOR-masked with its own key
  init {
    // count is the next slot to fill. position starts at -1 because the loop increments it first,
    // so the first chunk begins at 0. The first chunk's length is fixed at 7.
    var count = 0
    var data = ""
    var dataLength = data.length
    var chunkLength = 7
    var key = 17
    var position = -1
    var lastSegment = false
    while (true) {
      // After the first chunk this increment skips the length-prefix character that was just read.
      position++
      val chars = data.substring(position, position + chunkLength).toCharArray()
      for (index in chars.indices) {
        // The mask repeats every 7 characters within a chunk and is combined with the current
        // run's key, so the same character encodes differently at different offsets.
        val mask = when (index % 7) {
          0 -> 51
          1 -> 75
          2 -> 101
          3 -> 95
          4 -> 6
          5 -> 41
          else -> 20
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      // Interned so equal entries share one String instance.
      encryptedStrings[count++] = String(chars).intern()
      position += chunkLength
      // When data remains, the character right after a chunk gives the next chunk's length as its
      // char code.
      if (position < dataLength) {
        chunkLength = data[position].code
        continue
      }
      // lastSegment ensures exactly two runs: the first run's end switches to the second data, key
      // and initial length, and the second run's end stops the loop.
      if (lastSegment) break
      data = ""
      dataLength = data.length
      chunkLength = 20
      key = 109
      position = -1
      lastSegment = true
    }
  }

  /**
   * Looked up on every access rather than stored in the object.
   */
  private val hostService
    get(): LuxHostService = LuxHostService.getInstance()

  /**
   * Returns null without dispatching anything when conversion yields null; otherwise returns the
   * same event that was dispatched. refEvent is used only when converting mouse events.
   */
  fun convertAndDispatchLxEvent(session: ClientAppSession, lxEvent: LxEvent, target: Window, refEvent: MouseEvent? = null): AWTEvent? {
    val event = convertLxEvent(session.clientId, lxEvent, target, refEvent) ?: return null
    // The trace message is built only when trace logging is enabled.
    if (logger.isTraceEnabled) logger.trace(decryptString(1993088847, -1993096467, 18573740464160L.toInt()) + lxEvent +
                                            decryptString(1993088840, 1993109299, 18573740464160L.toInt()) + event)
    when (event) {
      is WindowEvent -> {
        FocusManagerImpl.FOCUS_REQUESTS_LOG.debug { decryptString(1993088842, 1993097430, 18573740464160L.toInt()) + event }
        // The toolkit's focused-window peer is updated only while this registry flag is off; with
        // it on, window events are dispatched without touching the peer.
        if (!Registry.`is`(decryptString(1993088843, 1993094735, 18573740464160L.toInt()))) {
          when (event.id) {
            // Gaining focus records event.window as focused and losing focus clears it; other
            // window event ids leave the peer unchanged.
            WindowEvent.WINDOW_GAINED_FOCUS -> IdeToolkit.getInstance().keyboardFocusManagerPeer.currentFocusedWindow = event.window
            WindowEvent.WINDOW_LOST_FOCUS -> IdeToolkit.getInstance().keyboardFocusManagerPeer.currentFocusedWindow = null
          }
        }
      }

      is MouseEvent -> {
        // Mouse tracking is updated before the event is dispatched.
        IdeMouseInfoPeer.processMouseEvent(event, target)
        if (event.id == MouseEvent.MOUSE_EXITED) {
          // Assumes the target's peer is a LuxWindowPeer; the cursor is refreshed right away when
          // the pointer leaves the window.
          val peer = AWTAccessor.getComponentAccessor().getPeer<LuxWindowPeer>(target)
          @Suppress("INVISIBLE_MEMBER")
          peer.updateCursorImmediately()
        }
      }

      else -> if (lxEvent is LxInputMethodEvent) {
        // The selection is made before dispatch, so the input method event reaches a component
        // that already has the previous character selected.
        if (lxEvent.selectPreviousCharacter) {
          selectPreviousCharacter(event.source)
        }
      }
    }
    // Dispatched synchronously through the IDE event queue on the calling thread.
    IdeEventQueue.getInstance().dispatchEvent(event)
    return event
  }

  /*
    Selects the character before the caret in an editor or text component.
   */
  private fun selectPreviousCharacter(editorComponent: Any) {
    // The editor branch returns early, so an EditorComponentImpl is never also handled as a
    // JTextComponent. Components of any other type are left unchanged.
    if (editorComponent is EditorComponentImpl) {
      val editor = editorComponent.editor

      // Get caret position
      val caretOffset = editor.caretModel.offset

      // If there is at least one character before the caret
      if (caretOffset > 0) {
        // Select the character before the caret
        editor.selectionModel.setSelection(caretOffset - 1, caretOffset)
      }
      return
    }

    if (editorComponent is JTextComponent) {
      // dot is the caret's current offset; for example, a dot of 5 selects the range 4 to 5, and a
      // dot of 0 selects nothing.
      val caret = editorComponent.caret
      val caretPosition = caret.dot

      // If there's at least one character before the caret
      if (caretPosition > 0) {
        // Select the previous character
        editorComponent.select(caretPosition - 1, caretPosition)
      }
    }
  }

  /**
   * Chooses the conversion by event subtype; any other LxEvent subtype makes error throw
   * IllegalStateException.
   */
  private fun convertLxEvent(clientId: ClientId, e: LxEvent, target: Window, refEvent: MouseEvent?): AWTEvent? {
    return when (e) {
      is LxKeyEvent -> e.fromLx(clientId, target)
      is LxMouseEventBase -> e.fromLx(clientId, target, false, refEvent)
      is LxInputMethodEvent -> e.fromLx(clientId, target)
      is LxWindowEvent -> e.fromLx(clientId, target) { source ->
        when {
          // This resolver maps the window reference carried by a window event to a local Window; a
          // null reference maps to null.
          source == null -> null
          // Frame and non-Lux references are not looked up by id; both resolve to whichever IDE
          // window the global focus manager last saw focused.
          source is LxIdeFrameRef || source is LxNonLuxWindowRef -> IdeFocusManager.getGlobalInstance().lastFocusedIdeWindow
          // Lux windows are found through the host service adapter registered under the id; an
          // unknown id yields null.
          source is LxLuxWindowRef -> hostService.getAdapter(source.id)?.window
          source is LxPopupWindowRef -> {
            // Popup lookup needs a controller session; with no session or no matching popup, a
            // warning naming the id is logged and null is returned.
            val session = application.getControllerSessionOrNull()
            val window = session?.let { BackendBeAbstractPopup.getPopupWindow(source.id, it) }
            if (window == null) {
              logger.warn(decryptString(1108370137, -1108376625, 35359357380031L.toInt()) + source.id +
                          decryptString(1108370136, -1108354163, 35359357380031L.toInt()))
            }
            window
          }

          else -> error(decryptString(1108370143, 1108347241, 35359357380031L.toInt()) + source)
        }
      }

      else -> error(decryptString(-1687144963, 1687142178, 48504752829080L.toInt()) + e)
    }
  }

  // Decodes an entry of the string table on first use and caches it
  private fun decryptString(index: Int, key: Int, seed: Int): String {
    // The slot comes from the low 16 bits of index xor seed xor a constant; it must fall within 0
    // to 13, or the array access throws.
    val slot = (index xor seed xor 0xffffc76c.toInt()) and 0xffff
    if (decryptedStrings[slot] == null) {
      val chars = encryptedStrings[slot]!!.toCharArray()
      // The low byte of the entry's first character selects an offset from this 256-entry table,
      // with 157 for the value not listed.
      val offset = when (chars[0].code and 0xff) {
        0 -> 29
        1 -> 233
        2 -> 182
        3 -> 153
        4 -> 106
        5 -> 95
        6 -> 199
        7 -> 31
        8 -> 178
        9 -> 68
        10 -> 9
        11 -> 218
        12 -> 252
        13 -> 94
        14 -> 79
        15 -> 32
        16 -> 92
        17 -> 183
        18 -> 216
        19 -> 102
        20 -> 222
        21 -> 51
        22 -> 20
        23 -> 223
        24 -> 251
        25 -> 93
        26 -> 43
        27 -> 101
        28 -> 203
        29 -> 73
        30 -> 255
        31 -> 72
        32 -> 105
        33 -> 5
        34 -> 158
        35 -> 41
        36 -> 193
        37 -> 62
        38 -> 227
        39 -> 107
        40 -> 231
        41 -> 220
        42 -> 141
        43 -> 12
        44 -> 63
        45 -> 179
        46 -> 38
        47 -> 187
        48 -> 21
        49 -> 137
        50 -> 188
        51 -> 88
        52 -> 213
        53 -> 55
        54 -> 173
        55 -> 58
        56 -> 196
        57 -> 143
        58 -> 225
        59 -> 144
        60 -> 155
        61 -> 134
        62 -> 129
        63 -> 100
        64 -> 166
        65 -> 200
        66 -> 159
        67 -> 249
        68 -> 238
        69 -> 189
        70 -> 185
        71 -> 207
        72 -> 17
        73 -> 81
        74 -> 212
        75 -> 165
        76 -> 204
        77 -> 167
        78 -> 59
        79 -> 139
        80 -> 208
        81 -> 150
        82 -> 40
        83 -> 244
        84 -> 2
        85 -> 99
        86 -> 194
        87 -> 109
        88 -> 234
        89 -> 156
        90 -> 232
        91 -> 80
        92 -> 215
        93 -> 142
        94 -> 76
        95 -> 42
        96 -> 201
        97 -> 124
        98 -> 8
        99 -> 147
        100 -> 209
        101 -> 133
        102 -> 30
        103 -> 198
        104 -> 70
        105 -> 161
        106 -> 149
        107 -> 1
        108 -> 206
        109 -> 75
        110 -> 230
        111 -> 116
        112 -> 24
        113 -> 145
        114 -> 49
        115 -> 71
        116 -> 125
        117 -> 14
        118 -> 136
        119 -> 50
        120 -> 118
        121 -> 112
        122 -> 186
        123 -> 171
        124 -> 16
        125 -> 235
        126 -> 57
        127 -> 121
        128 -> 219
        129 -> 120
        130 -> 138
        131 -> 35
        132 -> 117
        133 -> 23
        134 -> 211
        135 -> 247
        136 -> 221
        137 -> 229
        138 -> 236
        139 -> 78
        140 -> 26
        141 -> 128
        142 -> 77
        143 -> 6
        144 -> 237
        145 -> 104
        146 -> 240
        147 -> 61
        148 -> 162
        149 -> 113
        150 -> 163
        151 -> 132
        152 -> 197
        153 -> 148
        154 -> 140
        155 -> 181
        156 -> 91
        157 -> 169
        158 -> 82
        159 -> 119
        160 -> 22
        161 -> 19
        162 -> 33
        163 -> 224
        164 -> 195
        165 -> 123
        166 -> 84
        167 -> 83
        168 -> 130
        169 -> 152
        170 -> 67
        171 -> 115
        172 -> 191
        173 -> 164
        174 -> 122
        175 -> 168
        176 -> 0
        177 -> 242
        178 -> 39
        179 -> 90
        180 -> 45
        181 -> 98
        182 -> 126
        183 -> 7
        184 -> 177
        185 -> 154
        186 -> 56
        187 -> 246
        188 -> 36
        189 -> 241
        190 -> 3
        191 -> 11
        192 -> 37
        193 -> 172
        194 -> 54
        195 -> 250
        196 -> 228
        197 -> 180
        198 -> 110
        199 -> 89
        200 -> 4
        201 -> 176
        202 -> 135
        203 -> 47
        204 -> 15
        205 -> 111
        206 -> 53
        207 -> 254
        208 -> 27
        209 -> 103
        210 -> 210
        211 -> 239
        212 -> 97
        213 -> 96
        214 -> 60
        215 -> 205
        216 -> 127
        217 -> 190
        218 -> 160
        219 -> 192
        220 -> 87
        221 -> 69
        222 -> 214
        223 -> 174
        224 -> 13
        225 -> 131
        226 -> 175
        227 -> 44
        228 -> 34
        229 -> 248
        230 -> 202
        231 -> 170
        232 -> 184
        233 -> 52
        234 -> 151
        235 -> 18
        236 -> 46
        237 -> 217
        238 -> 65
        239 -> 64
        240 -> 108
        241 -> 25
        242 -> 253
        243 -> 85
        244 -> 28
        245 -> 86
        246 -> 226
        247 -> 66
        248 -> 245
        249 -> 74
        250 -> 146
        251 -> 243
        252 -> 10
        253 -> 48
        254 -> 114
        else -> 157
      }
      // The low byte of key xor seed, minus offset, starts the even-position mask, and its second
      // byte, minus offset, starts the odd-position mask; negatives wrap by adding 256. For
      // example, a low byte of 10 with offset 30 gives -20, then 236.
      val mixed = key xor seed
      var evenMask = (mixed and 0xff) - offset
      if (evenMask < 0) {
        evenMask += 256
      }
      var oddMask = ((mixed and 0xffff) ushr 8) - offset
      if (oddMask < 0) {
        oddMask += 256
      }
      // Even and odd positions use separate masks. After each use, the mask is rotated right by 3
      // within 8 bits and XORed with the decoded character, so every character depends on the
      // earlier characters of the same parity.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenMask).toChar()
          evenMask = (((evenMask ushr 3) or (evenMask shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddMask).toChar()
          oddMask = (((oddMask ushr 3) or (oddMask shl 5)) xor chars[i].code) and 0xff
        }
      }
      // Cached and interned, so later calls with the same slot skip decoding.
      decryptedStrings[slot] = String(chars).intern()
    }
    return decryptedStrings[slot]!!
  }

}
