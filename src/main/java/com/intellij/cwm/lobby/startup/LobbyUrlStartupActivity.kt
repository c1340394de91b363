/*
 * At project open, this activity either connects to a lobby server on a given port or writes a
 * lobby URI into a given property file. It chooses between them using three settings read through
 * one reflectively resolved static method. A process-wide flag lets only the first call that
 * passes the availability check do the work, so later projects return at once. Every message and
 * argument text comes from decodeString, which rebuilds an entry of a character table filled in
 * the companion's init block and caches it per slot. Failures other than cancellation are caught
 * at the end of execute and logged as an error.
 */
package com.intellij.cwm.lobby.startup

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.lobby.server.service.LobbyServerFactory
import com.intellij.cwm.plugin.common.CodeWithMeAvailabilityService
import com.intellij.cwm.plugin.options.CodeWithMeSystemSettings
import com.intellij.cwm.plugin.options.LobbyServerConfiguration
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.refactoring.rename.inplace.InplaceRefactoring
import com.jetbrains.codeWithMe.model.ReflectLookup
import com.jetbrains.rd.platform.util.IdeaRdLoggerFactor
import com.jetbrains.rd.util.ILoggerFactory
import com.jetbrains.rd.util.Statics
import java.lang.reflect.InvocationTargetException
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.cancellation.CancellationException
import kotlin.io.path.exists
import kotlin.io.path.writeText
import kotlinx.coroutines.flow.first

/**
 * Registered as a ProjectActivity, so the platform calls execute as a suspend function after a
 * project opens.
 */
class LobbyUrlStartupActivity : ProjectActivity {
  companion object {
    /**
     * Set through setGuard; the init block stores a four-element array here before any string is
     * decoded.
     */
    private var guardValues: IntArray? = null
    /**
     * Encoded table of 38 slots filled by the init loop, one chunk per slot in order; decodeString
     * needs the slot it reads to be non-null, or the !! throws.
     */
    private val encodedStrings: Array<String?>
    /**
     * Cache parallel to encodedStrings: a slot stays null until decodeString first decodes it,
     * then holds the interned result so later calls skip the work.
     */
    private val decodedStrings: Array<String?>

    @JvmField
    val STARTUP_KEY: String

    @JvmField
    val STARTUP_NAME: String
    private val STARTUP_LABEL: String
    private val logger: Logger
    /**
     * Shared by all projects through the companion, so only the first execute that gets past the
     * availability check proceeds; nothing here resets it.
     */
    private val started: AtomicBoolean

    /**
     * Order matters: both arrays must be assigned before the three decodeString calls below, which
     * read them.
     */
    init {
      val stringSeed = 16465583864504L
      val table = arrayOfNulls<String>(38)
      setGuard(IntArray(4))
      var count = 0
      var blob = ""
      var blobLength = blob.length
      // Length of the first chunk; after that, each chunk's length is read from the character that
      // follows the previous chunk.
      var chunkLength = 43
      var position = -1
      var chunkSeed = 103
      var lastBlob = false
      // The string table is stored in two blobs of length-prefixed chunks, each chunk masked with the blob's seed.
      while (true) {
        // position starts at -1, so this increment lands on index 0 for the first chunk; for later
        // chunks it steps past the length character read at the end of the previous round.
        position++
        val chars = blob.substring(position, position + chunkLength).toCharArray()
        var index = 0
        do {
          // The cycle value is picked by index modulo 7, so indexes 0 and 7 both use 119; it is
          // combined with chunkSeed and XORed into the character.
          val cycle = when (index % 7) {
            0 -> 119
            1 -> 127
            2 -> 42
            3 -> 15
            4 -> 27
            5 -> 16
            else -> 15
          }
          chars[index] = (chars[index].code xor (chunkSeed xor cycle)).toChar()
          index++
        } while (index < chars.size)
        // Slots fill in order, and count must not pass 38, the table size, or the store throws.
        table[count++] = String(chars).intern()
        position += chunkLength
        // When data remains, the character at position gives the next chunk's length, and the
        // increment at the top of the loop then skips it.
        if (position < blobLength) {
          chunkLength = blob[position].code
          continue
        }
        // After the second blob is used up the loop ends; after the first, the parameters switch
        // to the second blob with its own first-chunk length and seed.
        if (lastBlob) {
          break
        }
        blob = ""
        blobLength = blob.length
        chunkLength = 28
        position = -1
        chunkSeed = 98
        lastBlob = true
      }
      encodedStrings = table
      decodedStrings = arrayOfNulls(38)
      STARTUP_KEY = decodeString(1320749731, 1320753864, stringSeed.toInt())
      STARTUP_NAME = decodeString(1320749732, 1320758962, stringSeed.toInt())
      STARTUP_LABEL = decodeString(1320749733, -1320754268, stringSeed.toInt())
      logger = Logger.getInstance(LobbyUrlStartupActivity::class.java)
      started = AtomicBoolean(false)
    }

    /**
     * Stores the array reference as given, including null; getGuard returns that same reference.
     */
    @JvmStatic
    fun setGuard(values: IntArray?) {
      guardValues = values
    }

    @JvmStatic
    fun getGuard(): IntArray? {
      return guardValues
    }

    /**
     * Maps key and mask to a slot, decodes that slot on first use and returns the cached interned
     * string on later calls; seed and mask together set the two starting XOR bytes.
     */
    @JvmStatic
    private fun decodeString(key: Int, seed: Int, mask: Int): String {
      // Only the low 16 bits of the combined value pick the slot, and the result must fall within
      // 0..37 or the array access throws.
      val slot = (key xor mask xor 0xfffff038.toInt()) and 0xFFFF
      // Check-then-set without locking: two threads may both decode the same slot, but both store
      // an equal interned string.
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // The low byte of the first encoded character selects a salt from this 256-entry
        // substitution; the same salt is subtracted from both starting bytes.
        val salt: Int = when (chars[0].code and 255) {
          0 -> 168
          1 -> 148
          2 -> 124
          3 -> 172
          4 -> 76
          5 -> 86
          6 -> 222
          7 -> 20
          8 -> 23
          9 -> 8
          10 -> 215
          11 -> 227
          12 -> 107
          13 -> 161
          14 -> 103
          15 -> 158
          16 -> 6
          17 -> 196
          18 -> 170
          19 -> 186
          20 -> 144
          21 -> 102
          22 -> 96
          23 -> 149
          24 -> 91
          25 -> 253
          26 -> 130
          27 -> 176
          28 -> 174
          29 -> 37
          30 -> 216
          31 -> 167
          32 -> 116
          33 -> 126
          34 -> 92
          35 -> 251
          36 -> 54
          37 -> 66
          38 -> 36
          39 -> 31
          40 -> 22
          41 -> 206
          42 -> 225
          43 -> 85
          44 -> 242
          45 -> 24
          46 -> 240
          47 -> 13
          48 -> 111
          49 -> 33
          50 -> 133
          51 -> 193
          52 -> 131
          53 -> 122
          54 -> 78
          55 -> 14
          56 -> 48
          57 -> 105
          58 -> 142
          59 -> 145
          60 -> 194
          61 -> 35
          62 -> 74
          63 -> 50
          64 -> 109
          65 -> 32
          66 -> 79
          67 -> 140
          68 -> 159
          69 -> 106
          70 -> 179
          71 -> 218
          72 -> 155
          73 -> 177
          74 -> 232
          75 -> 1
          76 -> 213
          77 -> 230
          78 -> 71
          79 -> 224
          80 -> 143
          81 -> 153
          82 -> 166
          83 -> 255
          84 -> 62
          85 -> 7
          86 -> 52
          87 -> 64
          88 -> 136
          89 -> 199
          90 -> 200
          91 -> 183
          92 -> 147
          93 -> 55
          94 -> 165
          95 -> 141
          96 -> 80
          97 -> 151
          98 -> 41
          99 -> 220
          100 -> 75
          101 -> 247
          102 -> 70
          103 -> 72
          104 -> 254
          105 -> 154
          106 -> 235
          107 -> 49
          108 -> 89
          109 -> 137
          110 -> 25
          111 -> 19
          112 -> 16
          113 -> 205
          114 -> 238
          115 -> 189
          116 -> 209
          117 -> 252
          118 -> 221
          119 -> 121
          120 -> 169
          121 -> 98
          122 -> 191
          123 -> 100
          124 -> 244
          125 -> 204
          126 -> 4
          127 -> 162
          128 -> 115
          129 -> 157
          130 -> 114
          131 -> 15
          132 -> 27
          133 -> 182
          134 -> 236
          135 -> 210
          136 -> 190
          137 -> 184
          138 -> 195
          139 -> 237
          140 -> 97
          141 -> 63
          142 -> 17
          143 -> 104
          144 -> 82
          145 -> 110
          146 -> 239
          147 -> 207
          148 -> 180
          149 -> 120
          150 -> 163
          151 -> 119
          152 -> 9
          153 -> 198
          154 -> 73
          155 -> 171
          156 -> 231
          157 -> 58
          158 -> 77
          159 -> 156
          160 -> 248
          161 -> 51
          162 -> 135
          163 -> 129
          164 -> 112
          165 -> 160
          166 -> 234
          167 -> 53
          168 -> 212
          169 -> 243
          170 -> 83
          171 -> 60
          172 -> 146
          173 -> 5
          174 -> 164
          175 -> 57
          176 -> 39
          177 -> 173
          178 -> 128
          179 -> 3
          180 -> 152
          181 -> 150
          182 -> 125
          183 -> 44
          184 -> 178
          185 -> 123
          186 -> 12
          187 -> 233
          188 -> 201
          189 -> 43
          190 -> 249
          191 -> 88
          192 -> 94
          193 -> 217
          194 -> 226
          195 -> 59
          196 -> 250
          197 -> 65
          198 -> 188
          199 -> 117
          200 -> 245
          201 -> 175
          202 -> 99
          203 -> 192
          204 -> 185
          205 -> 10
          206 -> 197
          207 -> 229
          208 -> 223
          209 -> 61
          210 -> 26
          211 -> 90
          212 -> 29
          213 -> 34
          214 -> 46
          215 -> 219
          216 -> 18
          217 -> 228
          218 -> 241
          219 -> 203
          220 -> 28
          221 -> 38
          222 -> 30
          223 -> 2
          224 -> 246
          225 -> 187
          226 -> 68
          227 -> 93
          228 -> 208
          229 -> 67
          230 -> 21
          231 -> 95
          232 -> 108
          233 -> 45
          234 -> 211
          235 -> 47
          236 -> 56
          237 -> 127
          238 -> 132
          239 -> 113
          240 -> 81
          241 -> 138
          242 -> 40
          243 -> 42
          244 -> 0
          245 -> 139
          246 -> 84
          247 -> 202
          248 -> 181
          249 -> 87
          250 -> 11
          251 -> 69
          252 -> 101
          253 -> 134
          254 -> 214
          else -> 118
        }
        // mixed supplies two bytes: bits 0-7 start the key for even indexes and bits 8-15 the key
        // for odd indexes.
        val mixed = seed xor mask
        // The subtraction wraps modulo 256; for example, a low byte of 10 with a salt of 20 gives
        // -10, which becomes 246.
        var loSeed: Int = (mixed and 255) - salt
        if (loSeed < 0) {
          loSeed += 256
        }
        var hiSeed: Int = ((mixed and 0xFFFF) ushr 8) - salt
        if (hiSeed < 0) {
          hiSeed += 256
        }
        // Even and odd positions are decoded by separate running keys, so each character affects
        // only later characters of the same parity.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor loSeed).toChar()
            // The key is rotated right by 3 within 8 bits and then XORed with the character just
            // decoded; for example, 8 rotates to 1 and 1 rotates to 32 before the XOR.
            loSeed = (((loSeed ushr 3) or (loSeed shl 5)) xor chars[i].code) and 255
          } else {
            chars[i] = (chars[i].code xor hiSeed).toChar()
            hiSeed = (((hiSeed ushr 3) or (hiSeed shl 5)) xor chars[i].code) and 255
          }
        }
        // Interning lets every caller share one instance for each distinct text.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }

  /**
   * Runs for each opened project, but everything after the flag check, including the blocking wait
   * further down, happens only in the first call that claims the flag.
   */
  override suspend fun execute(project: Project) {
    val key = 23998480529459L
    try {
      // Returning before the flag is set means a later project can still do this work once Code
      // With Me becomes available.
      if (!CodeWithMeAvailabilityService.isAvailable()) return

      // getAndSet checks and claims the flag in one atomic step, so concurrent project openings
      // cannot both proceed.
      if (started.getAndSet(true)) {
        return
      }

      // Pushes IdeaRdLoggerFactor as the ILoggerFactory through Statics; nothing in execute pops
      // it again.
      Statics.of(ILoggerFactory::class).push(IdeaRdLoggerFactor)
      InplaceRefactoring.setShowBalloonInHeadlessMode(true)

      // The settings are read through a reflectively resolved static method.
      val portArguments = ReflectLookup.args(decodeString(1796707560 + 13091, 1796707560 + 16460, key.toInt()))
      val portMethod = ReflectLookup.method(4177742675374489260L, key)
      val port: String? = try {
        // A null receiver means the method is invoked as a static method.
        portMethod.invoke(null, *portArguments) as String?
      } catch (e: InvocationTargetException) {
        // Unwrapping rethrows the method's own exception, so the final catch logs the real cause
        // instead of the reflection wrapper.
        throw e.targetException
      }
      // A missing or non-numeric value, such as "abc", becomes null and counts as no port.
      val lobbyServicePort: Int? = port?.toIntOrNull()

      val urlArguments = ReflectLookup.args(decodeString(1796707560 + 13090, -1796707560 - 21661, key.toInt()))
      val urlMethod = ReflectLookup.method(4177742675374489260L, key)
      val url: String? = try {
        urlMethod.invoke(null, *urlArguments) as String?
      } catch (e: InvocationTargetException) {
        throw e.targetException
      }

      val fileNameArguments = ReflectLookup.args(decodeString(1796707560 + 13089, -1796707560 - 3467, key.toInt()))
      val fileNameMethod = ReflectLookup.method(4177742675374489260L, key)
      val fileName: String? = try {
        fileNameMethod.invoke(null, *fileNameArguments) as String?
      } catch (e: InvocationTargetException) {
        throw e.targetException
      }
      // A relative name is resolved against the process's working directory.
      val propertyFile: Path? = fileName?.let { Path.of(it).toAbsolutePath() }

      // The port and the property file must not both be given.
      if (lobbyServicePort != null && propertyFile != null) {
        // error throws IllegalStateException, which the final catch logs, so neither branch below
        // runs.
        error(decodeString(1796707560 + 13088, 1796707560 + 287, key.toInt()))
      }

      // When a port is set, the property file is null at this point, so after connecting, execute
      // returns at the next check.
      if (lobbyServicePort != null) {
        logger.info(decodeString(1796707560 + 13095, -1796707560 - 220, key.toInt()) + lobbyServicePort +
          decodeString(1796707560 + 13094, -1796707560 - 7651, key.toInt()) + url)
        // A null URL setting falls back to a decoded default address.
        LobbyServerFactory.getInstance(project)
          .connect(url ?: decodeString(1796707560 + 13093, -1796707560 - -2125, key.toInt()), lobbyServicePort)
      }

      if (propertyFile == null) {
        return
      }
      logger.info(decodeString(1796707560 + 13092, 1796707560 + 17603, key.toInt()) + propertyFile)

      if (propertyFile.exists()) {
        logger.info(propertyFile.toString() + decodeString(1796707560 + 13083, -1796707560 - 27249, key.toInt()))
        // Move the existing file aside before deleting it.
        val tempFile: Path = Files.createTempFile(propertyFile.parent, "",
          decodeString(1796707560 + 13082, -1796707560 - 987, key.toInt())).toAbsolutePath()
        // The temporary file was created in the same directory, so the move stays on one file
        // system; REPLACE_EXISTING is needed because createTempFile already created the target.
        Files.move(propertyFile, tempFile, StandardCopyOption.REPLACE_EXISTING)
        logger.info(decodeString(1796707560 + 13087, -1796707560 - 11642, key.toInt()) + propertyFile +
          decodeString(1796707560 + 13086, 1796707560 - 3370, key.toInt()) + tempFile)

        // After the delete, the property file path is free, and it is written again only if a
        // lobby URI is obtained below.
        Files.delete(tempFile)
        logger.info(decodeString(1796707560 + 13085, 1796707560 + 27363, key.toInt()) + tempFile)
      }

      val settingsClass = CodeWithMeSystemSettings::class.java
      // getService can return null; the exception text then records the class name, its class
      // loader and the current client id.
      val settings = ApplicationManager.getApplication().getService(settingsClass) ?: throw RuntimeException(
        decodeString(1796707560 + 13084, -1796707560 - 24145, key.toInt()) + settingsClass.name +
          decodeString(1796707560 + 13107, 1796707560 + 26453, key.toInt()) + settingsClass.classLoader +
          decodeString(1796707560 + 13106, -1796707560 - 22951, key.toInt()) + ClientId.currentOrNull + ')'
      )
      // Suspends until the configuration flow emits a value that is not Loading.
      val config = settings.currentConfig.first { it !is LobbyServerConfiguration.Loading }

      when (config) {
        // Only a Public configuration leads to a written file; Disabled and Enterprise end in a
        // logged error through the final catch.
        LobbyServerConfiguration.Disabled -> error(decodeString(1796707560 + 13105, 1796707560 + 6852, key.toInt()))
        is LobbyServerConfiguration.Enterprise -> error(decodeString(1796707560 + 13104, 1796707560 + 4797, key.toInt()))
        is LobbyServerConfiguration.Public -> {
          // Only an editable URL that still equals the default is replaced; a user-set or
          // non-editable URL is left as it is.
          if (config.url.isEditable && config.url.serverURL == CodeWithMeSystemSettings.DEFAULT_LOBBY_URL) {
            logger.error(decodeString(1796707560 + 13111, 1796707560 + 15530, key.toInt()))
            val settingsService = ApplicationManager.getApplication().getService(settingsClass) ?: throw RuntimeException(
              decodeString(1796707560 + 13110, 1796707560 + 11394, key.toInt()) + settingsClass.name +
                decodeString(1796707560 + 13109, 1796707560 + 15381, key.toInt()) + settingsClass.classLoader +
                decodeString(1796707560 + 13108, 1796707560 + 6542, key.toInt()) + ClientId.currentOrNull + ')'
            )
            // The replacement is stored in the settings, but config is the snapshot taken above,
            // so the next log line still shows the earlier URL.
            settingsService.setLobbyUrlToPropertiesComponent(URL(decodeString(1796707560 + 13099, -1796707560 - 19014, key.toInt())))
          }

          logger.info(decodeString(1796707560 + 13097, 1796707560 + 7664, key.toInt()) + config.url.serverURL)

          // get blocks the calling thread for up to one minute; a TimeoutException or a failed
          // future goes to the final catch and leaves no file written.
          val lobby = LobbyServerFactory.getInstance(project).lobbyUri()
            .toCompletableFuture()
            .get(1, TimeUnit.MINUTES)

          logger.info(decodeString(1796707560 + 13096, -1796707560 - 25235, key.toInt()) + lobby +
            decodeString(1796707560 + 13103, -1796707560 - -4132, key.toInt()) + propertyFile)

          // writeText creates the file, or overwrites it, with the URI text in UTF-8.
          propertyFile.writeText(lobby.toString())
          logger.info(decodeString(1796707560 + 13101, -1796707560 - 24471, key.toInt()) + lobby +
            decodeString(1796707560 + 13100, -1796707560 - 12808, key.toInt()) + propertyFile)
        }
        LobbyServerConfiguration.Loading -> error(decodeString(1796707560 + 13098, 1796707560 + 20437, key.toInt()))
      }
    } catch (e: CancellationException) {
      // Cancellation is rethrown so the coroutine can stop, because the Throwable catch below
      // would otherwise swallow it.
      throw e
    } catch (t: Throwable) {
      // The logger is looked up by the runtime class rather than reusing the companion's logger,
      // and the message joins a decoded prefix with the throwable's message.
      Logger.getInstance(javaClass).error(decodeString(1796707560 + 13123, -1796707560 - 4716, key.toInt()) + t.message, t)
    }
  }
}
