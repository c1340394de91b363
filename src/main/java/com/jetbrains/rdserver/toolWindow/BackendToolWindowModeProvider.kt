/*
 * Chooses the ToolWindowExtractorMode a backend uses for a tool window id in a client project
 * session. getBackendToolWindowMode tries its sources in priority order: a registry override
 * parsed by getForcedMode, a session extractor, an extractor extension point, the factory type,
 * and only then getDefaultMode, whose answer depends on whether the app session is the controller.
 * The ids, registry keys and bundle keys it compares against sit in a coded table built once by
 * decodeStringTable. decryptString turns each entry into text on demand and caches it in
 * decryptedStrings, so both arrays must share the same 25 indices.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.viewModel.extraction.ToolWindowExtractorEP
import com.intellij.ui.viewModel.extraction.ToolWindowExtractorMode
import com.intellij.ui.viewModel.extraction.ViewModelToolWindowFactory
import com.intellij.util.PlatformUtils
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.debugger.BackendDebuggerHost

object BackendToolWindowModeProvider {
  /**
   * Built during object initialization, before any decryptString call can read it.
   */
  private val encryptedStrings: Array<String?> = decodeStringTable()
  /**
   * Cache parallel to encryptedStrings: a null slot means that index has not been decoded yet.
   */
  private val decryptedStrings = arrayOfNulls<String>(25)

  /**
   * A null id always yields DISABLE without consulting any other source.
   */
  fun getBackendToolWindowMode(id: String?, session: ClientProjectSession): ToolWindowExtractorMode {
    if (id == null) return ToolWindowExtractorMode.DISABLE

    val forcedMode: ToolWindowExtractorMode? = getForcedMode(id)
    // Each elvis step is reached only when the previous source gives null, so a registry override
    // beats everything and getDefaultMode is the last resort. For example, with no override and no
    // session extractor, the first ToolWindowExtractorEP whose id matches supplies the mode.
    var mode =
      forcedMode ?:
      findViewModelExtractor(id, session)?.mode ?:
      ToolWindowExtractorEP.EP_NAME.findFirstSafe { it.id == id }?.mode ?:
      if (findToolWindowFactory(id) is ViewModelToolWindowFactory) ToolWindowExtractorMode.PER_CLIENT
      else getDefaultMode(id, session)

    // Controller sessions never keep a mode that reports isUnsupported; they get DISABLE instead,
    // while other sessions may still receive UNSUPPORTED from the non-controller branch below.
    if (session.isController && mode.isUnsupported()) mode = ToolWindowExtractorMode.DISABLE

    return mode
  }

  private fun getDefaultMode(id: String, session: ClientProjectSession): ToolWindowExtractorMode {
    // The Long literal is truncated to its low 32 bits, and that value is the seed shared by every
    // lookup in this method.
    val seed = 83958237465858L.toInt()
    return when (id) {
      // The first six ids get a fixed mode whatever the session, so they are checked before the
      // app session is consulted.
      decryptString(216789780 - 16875, -216789780 - -18535, seed) -> ToolWindowExtractorMode.MIRROR
      decryptString(216789780 - 16874, -216789780 - -18689, seed) -> ToolWindowExtractorMode.MIRROR
      decryptString(216789780 - 16873, -216789780 - -5932, seed) -> ToolWindowExtractorMode.MIRROR
      decryptString(216789780 - 16872, 216789780 - 27742, seed) -> ToolWindowExtractorMode.MIRROR
      decryptString(216789780 - 16871, 216789780 - 6657, seed) -> ToolWindowExtractorMode.FALLBACK
      decryptString(216789780 - 16870, 216789780 - 19640, seed) -> ToolWindowExtractorMode.DISABLE
      else -> {
        val appSession = session.appSession
        if (appSession.isController) when {
          // A registry flag switches this id between PROJECTOR_INSTANCING and PER_CLIENT.
          id == decryptString(216789780 - 16869, -216789780 - -17898, seed) ->
            if (Registry.`is`(decryptString(216789780 - 16884, 216789780 - 19209, seed))) ToolWindowExtractorMode.PROJECTOR_INSTANCING
            else ToolWindowExtractorMode.PER_CLIENT
          // This id matches only while its registry flag is off; with the flag on it falls through
          // to the else arm.
          id == decryptString(216789780 - 16883, -216789780 - -822, seed) &&
          !Registry.`is`(decryptString(216789780 - 16882, 216789780 - 16048, seed)) -> ToolWindowExtractorMode.MIRROR
          // This id matches only when the Lux debugger is not used, so with it on the id ends in
          // PROJECTOR_STEALING.
          id == decryptString(216789780 - 16881, -216789780 - 1543, seed) &&
          !BackendDebuggerHost.useLuxDebugger(appSession) -> ToolWindowExtractorMode.FALLBACK
          id == decryptString(216789780 - 16880, -216789780 - 1669, seed) ->
            if (Registry.`is`(decryptString(216789780 - 16879, -216789780 - 2617, seed))) ToolWindowExtractorMode.PROJECTOR_INSTANCING
            else ToolWindowExtractorMode.FALLBACK
          else -> ToolWindowExtractorMode.PROJECTOR_STEALING
        }
        else {
          // Checked before the when, so with its registry flag on this id becomes MIRROR;
          // otherwise it continues into the when and, matching none of its arms, ends in
          // UNSUPPORTED.
          if (decryptString(216789780 - 16878, 216789780 - 3078, seed) == id &&
              Registry.`is`(decryptString(216789780 - 16877, 216789780 - 21074, seed))) ToolWindowExtractorMode.MIRROR
          else when (id) {
            decryptString(216789780 - 16860, 216789780 - 25776, seed) -> ToolWindowExtractorMode.MIRROR
            decryptString(216789780 - 16859, 216789780 - 15825, seed) -> ToolWindowExtractorMode.PER_CLIENT
            decryptString(216789780 - 16858, 216789780 - 8945, seed) -> ToolWindowExtractorMode.PER_CLIENT
            else -> ToolWindowExtractorMode.UNSUPPORTED
          }
        }
      }
    }
  }

  /**
   * True for exactly two table ids; every other id, including unknown ones, is false.
   */
  fun isSafeToolWindow(id: String): Boolean = when (id) {
    decryptString(-1689754440 - 20266, -1689754440 - 21188, 136582565210549L.toInt()) -> true
    decryptString(-1689754440 - 20269, -1689754440 - 6259, 136582565210549L.toInt()) -> true
    else -> false
  }

  private fun getForcedMode(id: String): ToolWindowExtractorMode? {
    // The registry value is a semicolon-separated list of id=MODE pairs, for example "a=MIRROR;
    // b=FALLBACK".
    val property = Registry.stringValue(decryptString(1654414231, -1654410664, 64009552029608L.toInt()))
    if (property.isEmpty()) return null
    for (args in property.split(';')) {
      val kv = args.split('=', limit = 2)
      // Entries without '=' are skipped; limit 2 keeps any further '=' inside the value, so
      // "a=b=c" gives key "a" and value "b=c".
      if (kv.size != 2) continue
      val key = kv[0].trim()
      val value = kv[1].trim()
      if (id == key) {
        try {
          // The first entry whose key equals id and whose value is a valid enum name wins; valueOf
          // is case-sensitive.
          return ToolWindowExtractorMode.valueOf(value)
        }
        catch (e: IllegalArgumentException) {
          // A bad mode name is only logged, and the loop keeps scanning, so a later valid entry
          // for the same id can still apply.
          Logger.getInstance(BackendToolWindowModeProvider::class.java).warn(e)
        }
      }
    }
    return null
  }

  fun getSupportedToolWindowsList(): String {
    // CLion and AppCode use a different bundle message key from every other IDE.
    return if (PlatformUtils.isCLion() || PlatformUtils.isAppCode()) SplitBackendBundle.message(decryptString(-1414305855, 1414309193, 73644389915644L.toInt()))
    else SplitBackendBundle.message(decryptString(-1414305842, -1414322082, 73644389915644L.toInt()))
  }

  // Unpacks the two data blocks into the table of still-encrypted string constants
  private fun decodeStringTable(): Array<String?> {
    val table = arrayOfNulls<String>(25)
    var count = 0
    // Each triple is a data block, the length of its first segment, and the XOR key for that
    // block.
    for ((data, firstLength, key) in listOf(Triple("", 7, 118), Triple("", 49, 107))) {
      var length = firstLength
      // Starting at -1 lets the increment below put the first segment at 0; later, the same
      // increment steps past the one-char length prefix.
      var pos = -1
      while (true) {
        pos++
        val chars = data.substring(pos, pos + length).toCharArray()
        var j = 0
        do {
          // The mask combines the block key with a seven-value cycle; with key 118 and j = 8, j %
          // 7 is 1, segmentMask gives 115, and 118 xor 115 is 5.
          chars[j] = (chars[j].code xor (key xor segmentMask(j % 7))).toChar()
          j++
        } while (j < chars.size)
        // Entries are appended in order, so table indices follow block order and then segment
        // order.
        table[count++] = String(chars).intern()
        pos += length
        if (pos >= data.length) break
        // each following segment is prefixed by its length
        length = data[pos].code
      }
    }
    return table
  }

  /**
   * Only j % 7 is passed in, so positions 0 to 6 are the only ones used and 6 takes the else
   * value.
   */
  private fun segmentMask(position: Int): Int = when (position) {
    0 -> 43
    1 -> 115
    2 -> 73
    3 -> 65
    4 -> 9
    5 -> 87
    else -> 22
  }

  // Decrypts a table entry on first use and caches the result
  private fun decryptString(indexKey: Int, charKey: Int, seed: Int): String {
    // Only the low 16 bits are kept, and the result must fall in 0 to 24 to index both arrays.
    val index = (indexKey xor seed xor 0x3c2a) and 0xffff
    if (decryptedStrings[index] == null) {
      val chars = encryptedStrings[index]!!.toCharArray()
      // The shift is read from the first coded char before the loop overwrites it, so both keys
      // depend on the untouched text.
      val shift = substitution(chars[0].code and 0xff)
      val mixed = charKey xor seed
      // Subtraction wraps into 0 to 255; for example, a low byte of 200 with shift 250 gives -50,
      // corrected to 206.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // The key is rotated right by 3 within 8 bits and mixed with the decoded char, so each
          // even char depends on all earlier even chars; a key of 1 rotates to 32.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      decryptedStrings[index] = String(chars).intern()
    }
    return decryptedStrings[index]!!
  }

  /**
   * Maps each input byte to a value from 0 to 255; because the caller masks with 0xff, only 255
   * reaches the else branch.
   */
  private fun substitution(value: Int): Int = when (value) {
    0 -> 217; 1 -> 180; 2 -> 229; 3 -> 105; 4 -> 52; 5 -> 46; 6 -> 183; 7 -> 87
    8 -> 167; 9 -> 103; 10 -> 50; 11 -> 136; 12 -> 43; 13 -> 231; 14 -> 209; 15 -> 93
    16 -> 30; 17 -> 223; 18 -> 97; 19 -> 84; 20 -> 9; 21 -> 170; 22 -> 220; 23 -> 122
    24 -> 187; 25 -> 207; 26 -> 1; 27 -> 235; 28 -> 244; 29 -> 238; 30 -> 28; 31 -> 164
    32 -> 213; 33 -> 86; 34 -> 137; 35 -> 206; 36 -> 222; 37 -> 45; 38 -> 110; 39 -> 151
    40 -> 158; 41 -> 62; 42 -> 159; 43 -> 113; 44 -> 57; 45 -> 162; 46 -> 193; 47 -> 6
    48 -> 185; 49 -> 64; 50 -> 36; 51 -> 95; 52 -> 58; 53 -> 163; 54 -> 27; 55 -> 108
    56 -> 182; 57 -> 178; 58 -> 228; 59 -> 155; 60 -> 77; 61 -> 5; 62 -> 101; 63 -> 85
    64 -> 243; 65 -> 34; 66 -> 25; 67 -> 19; 68 -> 127; 69 -> 99; 70 -> 252; 71 -> 142
    72 -> 44; 73 -> 90; 74 -> 71; 75 -> 32; 76 -> 169; 77 -> 200; 78 -> 126; 79 -> 121
    80 -> 109; 81 -> 186; 82 -> 160; 83 -> 197; 84 -> 22; 85 -> 123; 86 -> 54; 87 -> 139
    88 -> 144; 89 -> 69; 90 -> 0; 91 -> 201; 92 -> 251; 93 -> 118; 94 -> 225; 95 -> 150
    96 -> 166; 97 -> 149; 98 -> 21; 99 -> 143; 100 -> 114; 101 -> 29; 102 -> 12; 103 -> 211
    104 -> 42; 105 -> 49; 106 -> 181; 107 -> 20; 108 -> 219; 109 -> 10; 110 -> 138; 111 -> 254
    112 -> 237; 113 -> 13; 114 -> 245; 115 -> 60; 116 -> 59; 117 -> 94; 118 -> 35; 119 -> 233
    120 -> 216; 121 -> 236; 122 -> 33; 123 -> 175; 124 -> 40; 125 -> 174; 126 -> 124; 127 -> 191
    128 -> 242; 129 -> 194; 130 -> 96; 131 -> 117; 132 -> 38; 133 -> 214; 134 -> 91; 135 -> 145
    136 -> 239; 137 -> 111; 138 -> 7; 139 -> 184; 140 -> 4; 141 -> 82; 142 -> 68; 143 -> 153
    144 -> 107; 145 -> 67; 146 -> 63; 147 -> 23; 148 -> 47; 149 -> 154; 150 -> 56; 151 -> 112
    152 -> 210; 153 -> 119; 154 -> 74; 155 -> 227; 156 -> 3; 157 -> 248; 158 -> 53; 159 -> 106
    160 -> 76; 161 -> 165; 162 -> 83; 163 -> 208; 164 -> 196; 165 -> 176; 166 -> 147; 167 -> 157
    168 -> 218; 169 -> 15; 170 -> 177; 171 -> 128; 172 -> 152; 173 -> 203; 174 -> 199; 175 -> 89
    176 -> 131; 177 -> 246; 178 -> 253; 179 -> 212; 180 -> 241; 181 -> 130; 182 -> 8; 183 -> 168
    184 -> 171; 185 -> 73; 186 -> 65; 187 -> 133; 188 -> 104; 189 -> 134; 190 -> 18; 191 -> 79
    192 -> 135; 193 -> 148; 194 -> 190; 195 -> 161; 196 -> 26; 197 -> 230; 198 -> 31; 199 -> 102
    200 -> 202; 201 -> 100; 202 -> 140; 203 -> 81; 204 -> 14; 205 -> 247; 206 -> 129; 207 -> 92
    208 -> 70; 209 -> 51; 210 -> 48; 211 -> 115; 212 -> 173; 213 -> 192; 214 -> 88; 215 -> 240
    216 -> 11; 217 -> 66; 218 -> 232; 219 -> 224; 220 -> 156; 221 -> 195; 222 -> 116; 223 -> 234
    224 -> 221; 225 -> 37; 226 -> 61; 227 -> 189; 228 -> 78; 229 -> 250; 230 -> 16; 231 -> 98
    232 -> 80; 233 -> 17; 234 -> 172; 235 -> 146; 236 -> 188; 237 -> 132; 238 -> 2; 239 -> 125
    240 -> 141; 241 -> 24; 242 -> 55; 243 -> 204; 244 -> 249; 245 -> 120; 246 -> 41; 247 -> 226
    248 -> 179; 249 -> 72; 250 -> 39; 251 -> 215; 252 -> 198; 253 -> 205; 254 -> 255
    else -> 75
  }
}
