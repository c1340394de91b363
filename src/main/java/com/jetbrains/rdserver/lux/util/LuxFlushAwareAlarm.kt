/*
 * Periodically checks whether the component adapter has collected draw operations that were not
 * flushed within a set interval. It then inspects and optionally repairs the window's painting
 * setup. notifyFlush stamps the last flush time, and inspect compares that stamp with the current
 * time and reschedules itself. When the flush is stale, inspect reads the repaint manager, buffer
 * strategy, vsync and root pane state, may log them, may repair each one, and may force
 * adapter.flush(). Six settings, read once through lookupValue when the companion initializes,
 * control each of these steps. Every string comes from the companion's cached decrypt over a table
 * filled by readStringTable.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.jetbrains.rdserver.lux.util

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.Alarm
import com.jetbrains.codeWithMe.model.ReflectLookup
import com.jetbrains.rd.platform.codeWithMe.lux.util.setField
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.sun.java.swing.SwingUtilities3
import java.lang.reflect.InvocationTargetException
import java.time.Instant
import javax.swing.JRootPane
import javax.swing.RepaintManager
import javax.swing.RootPaneContainer
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible

@Suppress("GrazieInspection")
class LuxFlushAwareAlarm(
  private val adapter: LuxComponentAdapter
) : Alarm(adapter.disposable) {

  companion object {
    // Encoded string table, read from length-prefixed blobs
    private val encodedStrings: Array<String?> = readStringTable()
    /**
     * Cache of decrypt results by table index; both arrays hold 40 slots, so every index decrypt
     * computes must fall in 0..39.
     */
    private val decodedStrings = arrayOfNulls<String>(40)

    /**
     * Decoded eagerly when the companion initializes, which also fills their cache slots; each
     * call passes the same key argument.
     */
    private val FLUSH_AWARE_ENABLED_KEY = decrypt(-125423170, 125424933, 50539005577151L.toInt())
    private val FLUSH_AWARE_INFORM_KEY = decrypt(-125423169, -125406376, 50539005577151L.toInt())
    private val FLUSH_AWARE_INTERVAL_KEY = decrypt(-125423176, 125418959, 50539005577151L.toInt())
    private val FLUSH_AWARE_FIRST_FLUSH_DELAY_KEY = decrypt(-125423175, 125420414, 50539005577151L.toInt())
    private val FLUSH_AWARE_FORCE_FLUSH_KEY = decrypt(-125423174, 125420294, 50539005577151L.toInt())
    private val FLUSH_AWARE_AUTO_RECOVERY = decrypt(-125423173, -125415014, 50539005577151L.toInt())

    /**
     * String.toBoolean is true only for a case-insensitive "true", so any other non-null value
     * turns the feature off; a null lookup keeps the default of true, as for the other flags
     * below.
     */
    private val flushAwareEnabled =
      lookupValue(decrypt(-125433990 - -10765, -125433990 - -29590, 50539005577151L.toInt()))?.toBoolean() ?: true
    private val flushAwareInformEnabled =
      lookupValue(decrypt(-125433990 - -10758, 125433990 - 28738, 50539005577151L.toInt()))?.toBoolean() ?: true
    /**
     * A non-numeric value falls back to 100 through toIntOrNull; the 2000 ms first delay below
     * behaves the same way.
     */
    private val flushAwareIntervalMs =
      lookupValue(decrypt(-125433990 - -10759, 125433990 - 15788, 50539005577151L.toInt()))?.toIntOrNull() ?: 100
    private val flushAwareFirstFlushDelayMs =
      lookupValue(decrypt(-125433990 - -10760, -125433990 - -19859, 50539005577151L.toInt()))?.toIntOrNull() ?: 2000
    private val flushAwareForceFlush =
      lookupValue(decrypt(-125433990 - -10761, -125433990 - 1532, 50539005577151L.toInt()))?.toBoolean() ?: true
    private val flushAwareAutoRecovery =
      lookupValue(decrypt(-125433990 - -10818, -125433990 - -9487, 50539005577151L.toInt()))?.toBoolean() ?: true

    private val logger: Logger = Logger.getInstance(LuxFlushAwareAlarm::class.java)

    // Calls a reflectively resolved static method with the given name as its only argument
    private fun lookupValue(name: String): String? {
      // Unwrapping InvocationTargetException rethrows the callee's own exception, so a failure
      // here aborts initialization of the companion and with it the class.
      val args = ReflectLookup.args(name)
      val method = ReflectLookup.method(-8757694843343470304L, 50539005577151L)
      return try {
        method.invoke(null, *args) as String?
      } catch (e: InvocationTargetException) {
        throw e.targetException
      }
    }

    /**
     * The second blob starts at the slot count returned by the first, so entries from both land in
     * consecutive slots of the shared table.
     */
    private fun readStringTable(): Array<String?> {
      val table = arrayOfNulls<String>(40)
      val count = decodeBlob(table, 0, "", 7, 101)
      decodeBlob(table, count, "", 25, 29)
      return table
    }

    // Each entry is prefixed by its length; the first entry's length is passed in
    private fun decodeBlob(table: Array<String?>, start: Int, blob: String, firstLength: Int, blobKey: Int): Int {
      var count = start
      var length = firstLength
      var offset = 0
      while (true) {
        val chars = blob.substring(offset, offset + length).toCharArray()
        for (index in chars.indices) {
          // The mask cycles with period 7 and is combined with blobKey; for example index 9 uses
          // mask 120, so with blobKey 101 that char is xored with 101 xor 120 = 29.
          val mask = when (index % 7) {
            0 -> 81
            1 -> 11
            2 -> 120
            3 -> 26
            4 -> 22
            5 -> 64
            else -> 8
          }
          chars[index] = (chars[index].code xor (blobKey xor mask)).toChar()
        }
        table[count++] = String(chars).intern()
        offset += length
        // The loop ends once the offset reaches the blob's end; otherwise the char at the offset
        // gives the next entry's length and is skipped before decoding.
        if (offset >= blob.length) {
          break
        }
        length = blob[offset].code
        offset++
      }
      // The returned count is the next free slot, which the second call uses as its start.
      return count
    }

    /**
     * Decodes a table entry on first use and caches it, so later calls whose ids map to the same
     * index return the same interned string without decoding again.
     */
    private fun decrypt(id: Int, seed: Int, key: Int): String {
      // Only the low 16 bits of the xor survive; callers must choose ids so the result lands
      // inside the 40-slot table, or the array access throws.
      val index = (id xor key xor 0xffffb623.toInt()) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The low byte of the first encoded char picks a shift from a fixed table, and 255 is the
        // only value that reaches the else branch.
        val shift = when (chars[0].code and 0xff) {
          0 -> 227
          1 -> 41
          2 -> 29
          3 -> 155
          4 -> 163
          5 -> 244
          6 -> 10
          7 -> 36
          8 -> 249
          9 -> 127
          10 -> 191
          11 -> 95
          12 -> 123
          13 -> 4
          14 -> 31
          15 -> 79
          16 -> 224
          17 -> 106
          18 -> 19
          19 -> 47
          20 -> 52
          21 -> 144
          22 -> 60
          23 -> 42
          24 -> 11
          25 -> 8
          26 -> 185
          27 -> 32
          28 -> 187
          29 -> 40
          30 -> 108
          31 -> 27
          32 -> 22
          33 -> 85
          34 -> 238
          35 -> 166
          36 -> 222
          37 -> 252
          38 -> 116
          39 -> 118
          40 -> 99
          41 -> 181
          42 -> 57
          43 -> 206
          44 -> 100
          45 -> 182
          46 -> 0
          47 -> 221
          48 -> 45
          49 -> 73
          50 -> 130
          51 -> 147
          52 -> 209
          53 -> 67
          54 -> 59
          55 -> 28
          56 -> 115
          57 -> 225
          58 -> 172
          59 -> 56
          60 -> 16
          61 -> 87
          62 -> 30
          63 -> 78
          64 -> 164
          65 -> 241
          66 -> 204
          67 -> 255
          68 -> 48
          69 -> 146
          70 -> 97
          71 -> 43
          72 -> 251
          73 -> 194
          74 -> 66
          75 -> 81
          76 -> 105
          77 -> 102
          78 -> 176
          79 -> 171
          80 -> 203
          81 -> 139
          82 -> 175
          83 -> 98
          84 -> 38
          85 -> 14
          86 -> 77
          87 -> 234
          88 -> 2
          89 -> 70
          90 -> 74
          91 -> 233
          92 -> 211
          93 -> 230
          94 -> 62
          95 -> 49
          96 -> 247
          97 -> 158
          98 -> 195
          99 -> 160
          100 -> 1
          101 -> 156
          102 -> 192
          103 -> 7
          104 -> 248
          105 -> 179
          106 -> 104
          107 -> 24
          108 -> 205
          109 -> 178
          110 -> 15
          111 -> 120
          112 -> 25
          113 -> 58
          114 -> 215
          115 -> 6
          116 -> 55
          117 -> 214
          118 -> 86
          119 -> 245
          120 -> 3
          121 -> 246
          122 -> 165
          123 -> 170
          124 -> 207
          125 -> 94
          126 -> 93
          127 -> 232
          128 -> 229
          129 -> 161
          130 -> 80
          131 -> 135
          132 -> 217
          133 -> 65
          134 -> 239
          135 -> 126
          136 -> 150
          137 -> 35
          138 -> 132
          139 -> 117
          140 -> 201
          141 -> 223
          142 -> 53
          143 -> 134
          144 -> 107
          145 -> 50
          146 -> 152
          147 -> 37
          148 -> 96
          149 -> 197
          150 -> 212
          151 -> 20
          152 -> 12
          153 -> 196
          154 -> 240
          155 -> 34
          156 -> 110
          157 -> 243
          158 -> 119
          159 -> 82
          160 -> 189
          161 -> 142
          162 -> 140
          163 -> 202
          164 -> 122
          165 -> 253
          166 -> 124
          167 -> 133
          168 -> 129
          169 -> 112
          170 -> 128
          171 -> 198
          172 -> 26
          173 -> 145
          174 -> 159
          175 -> 92
          176 -> 101
          177 -> 71
          178 -> 5
          179 -> 173
          180 -> 167
          181 -> 125
          182 -> 199
          183 -> 183
          184 -> 137
          185 -> 113
          186 -> 220
          187 -> 242
          188 -> 184
          189 -> 9
          190 -> 250
          191 -> 18
          192 -> 46
          193 -> 68
          194 -> 64
          195 -> 44
          196 -> 131
          197 -> 138
          198 -> 23
          199 -> 72
          200 -> 148
          201 -> 91
          202 -> 162
          203 -> 75
          204 -> 216
          205 -> 109
          206 -> 84
          207 -> 17
          208 -> 89
          209 -> 136
          210 -> 177
          211 -> 141
          212 -> 193
          213 -> 76
          214 -> 83
          215 -> 61
          216 -> 236
          217 -> 231
          218 -> 54
          219 -> 208
          220 -> 39
          221 -> 180
          222 -> 51
          223 -> 151
          224 -> 169
          225 -> 186
          226 -> 188
          227 -> 69
          228 -> 174
          229 -> 114
          230 -> 210
          231 -> 219
          232 -> 168
          233 -> 149
          234 -> 235
          235 -> 200
          236 -> 213
          237 -> 13
          238 -> 153
          239 -> 33
          240 -> 254
          241 -> 21
          242 -> 237
          243 -> 157
          244 -> 63
          245 -> 190
          246 -> 228
          247 -> 121
          248 -> 226
          249 -> 143
          250 -> 154
          251 -> 111
          252 -> 103
          253 -> 88
          254 -> 218
          else -> 90
        }
        // The two starting keys come from the low and second bytes of seed xor key, each reduced
        // by the shift modulo 256; for example, a low byte of 10 with shift 36 gives 10 - 36 + 256
        // = 230.
        val mixed = seed xor key
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate rolling keys; after each char the key is rotated
        // right by 3 within 8 bits and xored with the decoded char. For key 16 the next key is 2
        // xor that char's low byte, so each char depends on the earlier ones of the same parity.
        for (position in chars.indices) {
          if (position % 2 == 0) {
            chars[position] = (chars[position].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
          } else {
            chars[position] = (chars[position].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
          }
        }
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }

  /**
   * Starts at construction time, so the first check measures from when the alarm was created
   * rather than from a real flush.
   */
  private var lastFlushTime: Instant = Instant.now()

  init {
    // When disabled nothing is scheduled, and because schedule is called only here and from
    // inspect, no check ever runs.
    if (flushAwareEnabled) {
      schedule(flushAwareFirstFlushDelayMs)
    }
  }

  fun notifyFlush() {
    // inspect measures staleness from this stamp.
    lastFlushTime = Instant.now()
  }

  @Suppress("UNCHECKED_CAST")
  private fun inspect() {
    // seed goes as a Long to ReflectLookup.method below, and its low 32 bits become the key for
    // every decrypt call in this method.
    val seed = 15213845254553L
    val key = seed.toInt()
    // Elapsed time and draw count are sampled once before rescheduling and repairs, so the check
    // and the log message use the same values.
    val duration = Instant.now().toEpochMilli() - lastFlushTime.toEpochMilli()
    val drawOperations = adapter.drawOperationsCollected()

    // Rescheduled before the stale check so that an exception thrown later in this method does not
    // end the periodic checks; once the alarm is disposed the chain stops.
    if (!isDisposed) {
      schedule(flushAwareIntervalMs)
    }

    // With the 100 ms default, 3 draw operations and a last flush 250 ms ago, the branch runs;
    // with a flush 80 ms ago or 0 operations, it does not.
    if (adapter.isBound && drawOperations > 0 && duration > flushAwareIntervalMs) { // Drawn but not flushed within the interval
      val window = adapter.window
      // The cast throws ClassCastException if the window is not a RootPaneContainer.
      val rootPane = (window as RootPaneContainer).rootPane

      val manager = RepaintManager.currentManager(window)!!
      val managerPropertyName = decrypt(-1071104040 - 6176, 1071104040 + 10201, key)
      // Found by name through Kotlin reflection and made accessible; the !! after get makes a
      // missing property or a null value throw before anything is logged or repaired.
      val managerProperty =
        manager::class.memberProperties.firstOrNull { it.name == managerPropertyName } as? KProperty1<RepaintManager, *>
      managerProperty?.isAccessible = true
      // Only the simple class name is kept, taken as the last dot-separated segment of the value's
      // class name.
      val managerClass = managerProperty?.get(manager)!!::class.java.name.split(".").last()

      val strategy = window.bufferStrategy

      val vsync = SwingUtilities3.isVsyncRequested(window)

      // Null when the root pane is null, the property is not found, or its value is not a Boolean;
      // only an explicit false triggers the root pane repair below.
      val rootPaneFlag = if (rootPane != null) {
        val rootPanePropertyName = decrypt(-1071104040 - 6170, -1071104040 - -9796, key)
        val rootPaneProperty =
          rootPane::class.memberProperties.firstOrNull { it.name == rootPanePropertyName } as? KProperty1<JRootPane, *>
        rootPaneProperty?.isAccessible = true
        rootPaneProperty?.get(rootPane) as? Boolean
      } else null

      if (flushAwareInformEnabled) {
        val forceFlushNote = if (flushAwareForceFlush) decrypt(-1071104040 - 6169, -1071104040 - -11915, key) else ""
        // trimIndent runs on the assembled message, so common leading indentation in the joined
        // fragments is removed.
        logger.warn((decrypt(-1071104040 - 6172, 1071104040 + 12713, key) + duration +
          decrypt(-1071104040 - 6171, -1071104040 - 4915, key) + drawOperations +
          decrypt(-1071104040 - 6182, -1071104040 - -9474, key) + forceFlushNote +
          decrypt(-1071104040 - 6181, -1071104040 - 6306, key) + managerClass +
          decrypt(-1071104040 - 6184, 1071104040 - 5154, key) + strategy +
          decrypt(-1071104040 - 6183, 1071104040 - 10344, key) + vsync +
          decrypt(-1071104040 - 6178, -1071104040 - -16300, key) + rootPaneFlag +
          decrypt(-1071104040 - 6177, 1071104040 - 15197, key)).trimIndent())
      }
      // Each repair logs first and then acts only when the state sampled above differs from the
      // wanted one.
      if (flushAwareAutoRecovery) {
        logger.info(decrypt(-1071104040 - 6180, 1071104040 + 2412, key))
        logger.info(decrypt(-1071104040 - 6179, -1071104040 - -1999, key))
        // On a mismatch, a class loaded by name is instantiated through its no-argument
        // constructor, and the result replaces the named field on the repaint manager via
        // setField.
        if (managerClass != decrypt(-1071104040 - 6190, 1071104040 + 812, key)) {
          logger.info(decrypt(-1071104040 - 6189, 1071104040 + 7973, key))
          val constructor = Class.forName(decrypt(-1071104040 - 6192, -1071104040 - 11227, key)).getDeclaredConstructor()
          // Both calls on the constructor go through reflectively resolved methods
          val accessArgs = ReflectLookup.args(true)
          val accessMethod = ReflectLookup.method(-7819310687320717850L, seed)
          try {
            accessMethod.invoke(constructor, *accessArgs)
          } catch (e: InvocationTargetException) {
            throw e.targetException
          }
          val createArgs = ReflectLookup.args(*emptyArray<Any?>())
          val createMethod = ReflectLookup.method(-7811664104587923733L, seed)
          val replacement = try {
            createMethod.invoke(constructor, *createArgs)
          } catch (e: InvocationTargetException) {
            throw e.targetException
          }
          setField(manager, decrypt(-1071104040 - 6191, -1071104040 - -898, key), replacement)
        }
        logger.info(decrypt(-1071104040 - 6186, -1071104040 - 13572, key))
        if (strategy == null) {
          logger.info(decrypt(-1071104040 - 6185, 1071104040 + 9885, key))
          // Two buffers are requested only when the window had no buffer strategy at sampling
          // time.
          window.createBufferStrategy(2)
        }
        logger.info(decrypt(-1071104040 - 6188, -1071104040 - 15756, key))
        if (!vsync) {
          logger.info(decrypt(-1071104040 - 6187, -1071104040 - 4187, key))
          SwingUtilities3.setVsyncRequested(window, true)
        }
        logger.info(decrypt(-1071104040 - 6198, 1071104040 - 12201, key))
        // rootPane is non-null here because rootPaneFlag can be false only after being read from a
        // non-null root pane.
        if (rootPaneFlag == false) {
          logger.info(decrypt(-1071104040 - 6197, -1071104040 - -3062, key))
          setField(rootPane, decrypt(-1071104040 - 6200, 1071104040 - 1568, key), true)
        }
      }
      // The forced flush runs whether or not repairs ran, and lastFlushTime is not updated here.
      if (flushAwareForceFlush) {
        adapter.flush()
      }
    }
  }

  private fun schedule(delayMillis: Int) {
    // ModalityState.any() lets each request run even while a modal dialog is showing, so checks
    // continue during modal sessions.
    this.addRequest(::inspect, delayMillis, ModalityState.any())
  }
}
