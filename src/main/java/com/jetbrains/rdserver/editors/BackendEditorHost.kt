/*
 * Builds, for one client session, a patch that carries the initial text and caret state of a list
 * of text controls, then queues a later pass that restores markup on the affected documents and
 * editors. getEditorStates runs the work inside an accumulating patch-engine session, gathers the
 * patch, and closes any sessions left open. BackendEditorHost's per-session map of
 * EditorSynchronizer objects is the lookup used for the caret and editor steps. Log and assertion
 * texts are not literals: decryptString builds each one from encodedStrings and keeps the result
 * in decodedStrings, both indexed by the same slot.
 */
package com.jetbrains.rdserver.editors

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.ReflectLookup
import com.jetbrains.rd.ide.document.PatchEngineDocumentSynchronizer
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.requests.PatchEngine
import com.jetbrains.rdserver.daemon.BackendEditorMarkupModelContributor
import com.jetbrains.rdserver.daemon.BackendMarkupHost
import com.jetbrains.rdserver.daemon.BackendMarkupModelContributor
import com.jetbrains.rdserver.document.toSynchronizerOrNull
import com.jetbrains.rdserver.requests.getEngine
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ConcurrentHashMap

// Encrypted string pool, decoded segment by segment when the file class is initialized
private val encodedStrings: Array<String?> = run {
  // Seventeen slots are filled in order by count, one per decoded segment across both blocks.
  val pool = arrayOfNulls<String>(17)
  var count = 0
  var data = ""
  var length = data.length
  // The first segment of each block has a fixed length. After that, the length of each later
  // segment is read from the character that comes just before it.
  var segmentLength = 27
  var xorKey = 38
  var lastBlock = false
  var pos = -1
  while (true) {
    pos++
    val chars = data.substring(pos, pos + segmentLength).toCharArray()
    var j = 0
    do {
      // The per-character mask repeats every 7 positions and is combined with the block's xorKey,
      // so the same character decodes differently at different positions.
      val mask = when (j % 7) {
        0 -> 30
        1 -> 70
        2 -> 19
        3 -> 110
        4 -> 68
        5 -> 12
        else -> 67
      }
      chars[j] = (chars[j].code xor (xorKey xor mask)).toChar()
      j++
    } while (j < chars.size)
    pool[count++] = String(chars).intern()
    pos += segmentLength
    // When data remains, the character at pos is the next segment's length. The pos++ at the top
    // of the loop steps past it.
    if (pos < length) {
      segmentLength = data[pos].code
      continue
    }
    // lastBlock allows exactly two passes: the first block, then the second block with its own
    // segment length and key, after which the loop stops.
    if (lastBlock) break
    data = ""
    length = data.length
    segmentLength = 13
    xorKey = 116
    lastBlock = true
    pos = -1
  }
  pool
}

// Cache of strings already decrypted by decryptString
private val decodedStrings = arrayOfNulls<String>(17)

internal val LOG: Logger = logger<BackendEditorHost>()

/**
 * Returns the patch built from the initial state of ids. Failures are logged and rethrown, so
 * callers never receive a partial result. Markup recovery is queued only on the success path.
 */
internal suspend fun getEditorStates(session: ClientAppSession, ids: List<TextControlId>): RdPatch {
  val key = 34437085576354L
  // Checked only when JVM assertions are enabled. An empty list otherwise goes through and yields
  // whatever patch an empty session builds.
  assert(ids.isNotEmpty()) { decryptString(-37806546, 37788201, key.toInt()) }
  LOG.warn(decryptString(-37806545, 37801576, key.toInt()) + session.clientId + decryptString(-37806548, 37790854, key.toInt()) + ids)

  val patch = try {
    val backendEditorHost = BackendEditorHost.getInstance(session)
    val patchEngine = getEngine(session)
    val changeScopeName = decryptString(-37806547, 37805067, key.toInt())
    patchEngine.softAssertThereIsNoActivePatch(decryptString(-37806550, 37813913, key.toInt()))
    // Captured after the soft assertion so that the cleanup below closes only sessions that opened
    // during this call and leaves an outer caller's session alone.
    val hadActivePatch = patchEngine.hasActivePatch
    val changeScope = try {
      // use closes the token whether the block returns or throws. The block's last expression, the
      // built patch, becomes changeScope.
      patchEngine.openAccumulatingSession(false, changeScopeName).use { token ->
        val lookupArgs = ReflectLookup.noArgs()
        val lookupMethod = ReflectLookup.method(-4675975160735646489L, key)
        val lookup = try {
          // Reflective calls wrap the callee's exception, so the catch rethrows the real cause.
          lookupMethod.invoke(null, *lookupArgs)
        }
        catch (e: InvocationTargetException) {
          throw e.targetException
        }
        val classArgs = ReflectLookup.noArgs()
        val classMethod = ReflectLookup.method(-4654488272799590717L, key)
        val loggerClass = try {
          classMethod.invoke(lookup, *classArgs) as Class<*>
        }
        catch (e: InvocationTargetException) {
          throw e.targetException
        }
        // Errors from the per-id loop are reported through a logger for the class returned by the
        // second reflective call.
        val logger = Logger.getInstance(loggerClass)
        // An exception stops the loop for the remaining ids but is only logged, so a patch is
        // still built from whatever was recorded before it.
        runCatching {
          token.session.changeScope
          for (id in ids) {
            // Ids without a document synchronizer are skipped completely. A synchronizer of
            // another type skips only the text step, and the caret step still runs.
            val synchronizer = id.documentId.toSynchronizerOrNull(session) ?: continue
            (synchronizer as? PatchEngineDocumentSynchronizer)?.sendInitialTextChange()
            val editor = backendEditorHost.tryGetSynchronizer(id) ?: continue
            editor.sendInitialCaretState()
          }
        }.getOrLogException(logger)
        token.session.buildPatchAndClear()
      }
    }
    catch (e: Throwable) {
      // Close the sessions that appeared while this one was open
      if (!hadActivePatch && patchEngine.hasActivePatch) {
        logger<PatchEngine>().error(decryptString(-37806553, 37781563, key.toInt()))
        // Closes one session per pass until the engine reports none active.
        while (patchEngine.hasActivePatch) {
          patchEngine.closeCurrentSession(decryptString(-37806556, 37808721, key.toInt()) + changeScopeName)
        }
      }
      throw e
    }
    // Same cleanup on the normal path, in case sessions are still open after the token was closed.
    if (!hadActivePatch && patchEngine.hasActivePatch) {
      logger<PatchEngine>().error(decryptString(-37806551, 37785716, key.toInt()))
      while (patchEngine.hasActivePatch) {
        patchEngine.closeCurrentSession(decryptString(-37806554, -37784285, key.toInt()) + changeScopeName)
      }
    }
    // Recover the markup state of the affected documents and editors
    application.invokeLater {
      if (session.isDisposed) return@invokeLater
      // Sets merge duplicates: two ids that share a document or editor cause only one recovery
      // call for it.
      val documentsToRecoverMarkup = HashSet<Document>()
      val editorsToRecoverMarkup = HashSet<Editor>()
      for (id in ids) {
        val synchronizer = id.documentId.toSynchronizerOrNull(session) ?: continue
        documentsToRecoverMarkup.add(synchronizer.document)
        val editorSynchronizer = backendEditorHost.tryGetSynchronizer(id) ?: continue
        editorsToRecoverMarkup.add(editorSynchronizer.editor)
      }
      val markupHost = BackendMarkupHost.getInstance(session)
      for (document in documentsToRecoverMarkup) {
        // A document can have one contributor per project, so each project of the session is asked
        // in turn.
        for (projectSession in session.projectSessions) {
          val contributor: BackendMarkupModelContributor = markupHost.getContributor(document, projectSession.project) ?: continue
          contributor.recoverMarkupState()
        }
      }
      for (editor in editorsToRecoverMarkup) {
        val contributor: BackendEditorMarkupModelContributor = markupHost.getContributor(editor) ?: continue
        contributor.recoverMarkupState()
      }
    }
    changeScope
  }
  catch (e: Throwable) {
    // Logs the failure and rethrows it unchanged.
    LOG.warn(decryptString(-37806558, 37787062, key.toInt()))
    throw e
  }
  LOG.warn(decryptString(-37806555, -37787909, key.toInt()))
  return patch
}

/**
 * Maps index and seed to a 16-bit slot, decodes that slot's pool entry on first use, and returns
 * the cached string from then on.
 */
private fun decryptString(index: Int, mask: Int, seed: Int): String {
  val slot = (index xor seed xor 0xffffa28c.toInt()) and 0xffff
  if (decodedStrings[slot] == null) {
    val chars = encodedStrings[slot]!!.toCharArray()
    // The low byte of the first stored character selects a shift from this table, and both
    // starting keys subtract that shift.
    val shift = when (chars[0].code and 0xff) {
      0 -> 14
      1 -> 45
      2 -> 60
      3 -> 44
      4 -> 141
      5 -> 104
      6 -> 218
      7 -> 109
      8 -> 13
      9 -> 38
      10 -> 137
      11 -> 189
      12 -> 227
      13 -> 3
      14 -> 130
      15 -> 49
      16 -> 145
      17 -> 167
      18 -> 211
      19 -> 126
      20 -> 155
      21 -> 35
      22 -> 133
      23 -> 0
      24 -> 225
      25 -> 213
      26 -> 110
      27 -> 154
      28 -> 84
      29 -> 114
      30 -> 97
      31 -> 252
      32 -> 201
      33 -> 151
      34 -> 158
      35 -> 39
      36 -> 65
      37 -> 253
      38 -> 116
      39 -> 143
      40 -> 80
      41 -> 125
      42 -> 206
      43 -> 29
      44 -> 246
      45 -> 139
      46 -> 207
      47 -> 111
      48 -> 54
      49 -> 59
      50 -> 9
      51 -> 210
      52 -> 232
      53 -> 188
      54 -> 8
      55 -> 79
      56 -> 247
      57 -> 77
      58 -> 159
      59 -> 1
      60 -> 129
      61 -> 128
      62 -> 187
      63 -> 242
      64 -> 132
      65 -> 98
      66 -> 2
      67 -> 236
      68 -> 75
      69 -> 22
      70 -> 230
      71 -> 199
      72 -> 119
      73 -> 196
      74 -> 113
      75 -> 186
      76 -> 134
      77 -> 19
      78 -> 127
      79 -> 55
      80 -> 7
      81 -> 171
      82 -> 28
      83 -> 89
      84 -> 118
      85 -> 92
      86 -> 179
      87 -> 122
      88 -> 107
      89 -> 146
      90 -> 26
      91 -> 166
      92 -> 95
      93 -> 12
      94 -> 15
      95 -> 31
      96 -> 240
      97 -> 27
      98 -> 160
      99 -> 255
      100 -> 24
      101 -> 234
      102 -> 164
      103 -> 52
      104 -> 66
      105 -> 182
      106 -> 181
      107 -> 244
      108 -> 169
      109 -> 224
      110 -> 254
      111 -> 108
      112 -> 88
      113 -> 226
      114 -> 239
      115 -> 147
      116 -> 34
      117 -> 173
      118 -> 222
      119 -> 4
      120 -> 101
      121 -> 69
      122 -> 16
      123 -> 71
      124 -> 250
      125 -> 180
      126 -> 42
      127 -> 212
      128 -> 176
      129 -> 21
      130 -> 235
      131 -> 62
      132 -> 20
      133 -> 93
      134 -> 103
      135 -> 220
      136 -> 195
      137 -> 142
      138 -> 91
      139 -> 11
      140 -> 163
      141 -> 193
      142 -> 56
      143 -> 67
      144 -> 208
      145 -> 115
      146 -> 184
      147 -> 43
      148 -> 68
      149 -> 23
      150 -> 153
      151 -> 105
      152 -> 36
      153 -> 18
      154 -> 6
      155 -> 219
      156 -> 228
      157 -> 215
      158 -> 140
      159 -> 156
      160 -> 161
      161 -> 231
      162 -> 74
      163 -> 78
      164 -> 123
      165 -> 205
      166 -> 152
      167 -> 76
      168 -> 162
      169 -> 112
      170 -> 41
      171 -> 233
      172 -> 10
      173 -> 174
      174 -> 185
      175 -> 197
      176 -> 102
      177 -> 150
      178 -> 170
      179 -> 64
      180 -> 87
      181 -> 136
      182 -> 200
      183 -> 214
      184 -> 32
      185 -> 177
      186 -> 192
      187 -> 183
      188 -> 194
      189 -> 191
      190 -> 82
      191 -> 94
      192 -> 198
      193 -> 51
      194 -> 48
      195 -> 209
      196 -> 50
      197 -> 120
      198 -> 172
      199 -> 203
      200 -> 40
      201 -> 138
      202 -> 202
      203 -> 178
      204 -> 5
      205 -> 85
      206 -> 175
      207 -> 241
      208 -> 72
      209 -> 217
      210 -> 73
      211 -> 25
      212 -> 144
      213 -> 90
      214 -> 106
      215 -> 99
      216 -> 124
      217 -> 30
      218 -> 117
      219 -> 245
      220 -> 121
      221 -> 57
      222 -> 204
      223 -> 70
      224 -> 63
      225 -> 229
      226 -> 190
      227 -> 148
      228 -> 237
      229 -> 216
      230 -> 135
      231 -> 61
      232 -> 249
      233 -> 86
      234 -> 149
      235 -> 33
      236 -> 248
      237 -> 223
      238 -> 17
      239 -> 168
      240 -> 47
      241 -> 53
      242 -> 83
      243 -> 131
      244 -> 58
      245 -> 221
      246 -> 46
      247 -> 96
      248 -> 81
      249 -> 238
      250 -> 243
      251 -> 251
      252 -> 157
      253 -> 165
      254 -> 37
      else -> 100
    }
    // The even and odd starting keys come from the low and second bytes of mask xor seed, wrapped
    // into 0..255. For example, a byte of 10 with a shift of 14 gives -4, which becomes 252.
    val combined = mask xor seed
    var evenKey = (combined and 0xff) - shift
    if (evenKey < 0) {
      evenKey += 256
    }
    var oddKey = ((combined and 0xffff) ushr 8) - shift
    if (oddKey < 0) {
      oddKey += 256
    }
    // Even and odd positions use separate keys. After each character, its key is rotated right by
    // 3 within 8 bits and XORed with the decoded character, so every character depends on the ones
    // decoded before it at the same parity.
    for (j in chars.indices) {
      if (j % 2 == 0) {
        chars[j] = (chars[j].code xor evenKey).toChar()
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
      }
      else {
        chars[j] = (chars[j].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
      }
    }
    // Interned so repeated decodes of equal text share one instance.
    decodedStrings[slot] = String(chars).intern()
  }
  return decodedStrings[slot]!!
}

// The editors kept in step with a client's frontend, each under the id the protocol knows it by (per-client
// application service).
class BackendEditorHost {
  /**
   * A concurrent map, because callers such as the queued markup pass read it from other threads.
   */
  val synchronizers: MutableMap<TextControlId, EditorSynchronizer> = ConcurrentHashMap()

  /**
   * Returns null when no editor is registered under id. Callers then skip that id.
   */
  fun tryGetSynchronizer(id: TextControlId): EditorSynchronizer? = synchronizers[id]

  // An editor kept in step with the client's.
  class EditorSynchronizer(val editor: Editor) {
    fun sendInitialCaretState() {}
  }

  companion object {
    /**
     * One instance per client application session, provided by the session's service container.
     */
    fun getInstance(session: ClientAppSession): BackendEditorHost = session.getService(BackendEditorHost::class.java)

    /**
     * Linear scan that returns the first id whose editor equals editor, or null if none matches.
     * With duplicate registrations, which id comes back depends on map iteration order.
     */
    fun textControlIdForSession(editor: Editor, session: ClientAppSession): TextControlId? =
      getInstance(session).synchronizers.entries.firstOrNull { it.value.editor == editor }?.key
  }
}
