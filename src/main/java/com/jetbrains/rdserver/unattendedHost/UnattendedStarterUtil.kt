/*
 * Prepares the host's unattended remote-development mode and then starts it. premain decides the
 * new-UI value for the session and switches unattended mode on. It does this by reconciling a
 * value read through a reflective call with the remote control flags, a file in the config
 * directory and the current UI state. It records in needsToStoreNewUiInStart whether start must
 * later apply that UI value, so premain has to run before start. start runs the first-run
 * configuration when no control flags exist, parses the port and listen address, registers restart
 * arguments and initializes unattended mode inside a telemetry span. Log texts, option names and
 * reflective arguments all come from decodeString, which reads a table built once when the object
 * is initialized.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.remoteDev.tracing.RDCT
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.IconManager
import com.intellij.ui.NewUiValue
import com.intellij.util.Restarter
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.ReflectLookup
import com.jetbrains.rdserver.ports.FixedPortSetting
import com.jetbrains.rdserver.ports.PortSetting
import com.jetbrains.rdserver.unattendedHost.connection.UnattendedModeManagerImpl
import io.opentelemetry.api.trace.StatusCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.cli.CommandLine
import org.apache.commons.cli.DefaultParser
import org.apache.commons.cli.Option
import org.apache.commons.cli.Options
import java.lang.reflect.InvocationTargetException
import java.net.InetAddress
import java.util.concurrent.CancellationException
import kotlin.io.path.exists

internal object UnattendedStarterUtil {
  private val logger = Logger.getInstance(this::class.java)

  /**
   * Written by premain and read by start. In the flags branch it becomes true when the resolved
   * value equals the current new-UI state. In the no-flags branch it becomes true only when the
   * two differ and an override was applied.
   */
  private var needsToStoreNewUiInStart = false

  /**
   * Resolves the new UI setting for the session and switches unattended mode on.
   */
  internal fun premain() {
    // Every decodeString call in this method gets the same truncated seed, because the seed is
    // mixed into both the table index and the character keys.
    val seed = 12384691887726L
    val flags = UnattendedHostRemoteControlHandler.controlFlags()
    // The invoked method is resolved by key at runtime.
    val propertyArgs = ReflectLookup.args(decodeString(-1993705770 + -(-656).toChar().code, 1993836840 - (-3551).toChar().code, seed.toInt()))
    // The long key and the seed pick the target method, and it is invoked statically with a null
    // receiver.
    val propertyMethod = ReflectLookup.method(2056869444306920372L, seed)
    val prop = try {
      propertyMethod.invoke(null, *propertyArgs) as String?
    }
    catch (e: InvocationTargetException) {
      // Unwrapping rethrows the invoked method's own exception instead of the reflection wrapper,
      // so callers see the real failure.
      throw e.targetException
    }
    // A null result here is settled by the fallbacks below.
    var interactive: Boolean? = UnattendedModeManagerImpl.toBooleanWithNumerics(prop)

    // A value from the property is kept and only logged when no control flags exist. Otherwise the
    // config-dir file decides: with flags it replaces the value outright. Without flags the value
    // is null here, so a missing file forces true and an existing file leaves it null.
    if (flags == null && interactive != null) {
      logger.info(decodeString(-1993705770 + -(-657).toChar().code, 1993836840 - (-28743).toChar().code, seed.toInt()) + interactive + decodeString(-1993705770 + -(-654).toChar().code, 1993836840 - (-15999).toChar().code, seed.toInt()))
    }
    else {
      val hasTrustedConfig = PathManager.getConfigDir().resolve(decodeString(-1993705770 + -(-655).toChar().code, 1993836840 - (-9685).toChar().code, seed.toInt())).exists()
      if (flags != null) {
        interactive = hasTrustedConfig
      }
      else if (!hasTrustedConfig) {
        logger.info(decodeString(-1993705770 + -(-653).toChar().code, -1993836840 - -(-23643).toChar().code, seed.toInt()))
        interactive = true
      }
    }

    // Example without flags: the current UI is the old one and interactive is true. The values
    // differ, so the new UI is overridden for this session only and start is told to apply it. A
    // null value changes nothing.
    if (flags != null) {
      needsToStoreNewUiInStart = interactive == ExperimentalUI.isNewUI()
    }
    else if (interactive != null) {
      val uiOptionConsistent = interactive == ExperimentalUI.isNewUI()
      if (!uiOptionConsistent) {
        NewUiValue.overrideNewUiForOneRemDevSession(interactive)
        needsToStoreNewUiInStart = true
      }
    }

    // This is set last, after the UI choice is fixed.
    UnattendedModeManagerImpl.getInstance().unattendedMode = true
  }

  /**
   * This makes up to three static calls to the same reflectively resolved method, each with two
   * decoded arguments. The trust-all call is optional and comes first, and the other two always
   * follow in a fixed order. An exception from any call propagates and skips the calls after it.
   */
  private fun setupInitialConfiguration() {
    val seed = 46521010794059L
    val flags = UnattendedHostRemoteControlHandler.controlFlags()
    logger.info(decodeString(-2074969170 - -19863, -2074969170 - -26704, seed.toInt()))

    if (flags != null) {
      return
    }

    if (UnattendedModeManagerImpl.shouldTrustAllProjects) {
      val trustAllArgs = ReflectLookup.args(decodeString(-2074969170 - -19862, -2074969170 - -10433, seed.toInt()), decodeString(-2074969170 - -19869, -2074969170 - -19359, seed.toInt()))
      val trustAllMethod = ReflectLookup.method(-6120414775232629965L, seed)
      try {
        trustAllMethod.invoke(null, *trustAllArgs)
      }
      catch (e: InvocationTargetException) {
        throw e.targetException
      }
    }

    val firstArgs = ReflectLookup.args(decodeString(-2074969170 - -19868, 2074969170 - 7742, seed.toInt()), decodeString(-2074969170 - -19867, 2074969170 - 16148, seed.toInt()))
    val firstMethod = ReflectLookup.method(-6120414775232629965L, seed)
    try {
      firstMethod.invoke(null, *firstArgs)
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }

    val secondArgs = ReflectLookup.args(decodeString(-2074969170 - -19866, 2074969170 - 30706, seed.toInt()), decodeString(-2074969170 - -19873, 2074969170 - 32241, seed.toInt()))
    val secondMethod = ReflectLookup.method(-6120414775232629965L, seed)
    try {
      secondMethod.invoke(null, *secondArgs)
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
  }

  /**
   * Parsing with stopAtNonOption set consumes the two long options and their values and returns
   * the rest. The first unrecognized token stops parsing, so it and everything after it are
   * returned unchanged, even known options.
   */
  internal fun stripRemoteDevArguments(args: List<String>): Array<String> {
    val parser = DefaultParser()
    val cliOptions: Options = buildCommonRemoteModeCliOptions()

    return parser.parse(cliOptions, args.toTypedArray(), true).args
  }

  internal suspend fun start(defaultPort: PortSetting,
                             args: List<String>,
                             overrideOptionSet: Options? = null): Unit {
    val seed = 102314993095148L.toInt()
    val flags = UnattendedHostRemoteControlHandler.controlFlags()

    // A non-null value skips the regular startup steps.
    if (flags == null) {
      // Icons are activated here only in headless runs, before any configuration step touches
      // them.
      if (application.isHeadlessEnvironment) {
        IconManager.activate(null)
      }

      // This first-run configuration runs only when there are no control flags, since it sits
      // inside that branch.
      setupInitialConfiguration()

      CustomInstallPathHelper.checkPath()

      if (needsToStoreNewUiInStart) {
        // Using any modality lets startUi run on the EDT even while a modal dialog is open.
        withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
          NewUiValue.startUi()
        }
      }
    }

    val parser = DefaultParser()
    // The caller's option set is honoured only without control flags. Otherwise the common options
    // apply.
    val cliOptions: Options = (if (flags == null) overrideOptionSet else null) ?: buildCommonRemoteModeCliOptions()
    // Lenient parsing is used only with the common options. With a caller-supplied set,
    // stopAtNonOption is false, so DefaultParser rejects unknown option tokens with an exception.
    val invocation: CommandLine = parser.parse(cliOptions, args.toTypedArray(), overrideOptionSet == null)

    // A non-numeric value throws NumberFormatException. When the option is absent, the caller's
    // default port is used.
    val port: PortSetting = invocation.getOptionValue('p')?.let { FixedPortSetting(it.toInt()) } ?: defaultPort

    // getByName may perform a name lookup and throws UnknownHostException if it fails. When the
    // option is absent, address stays null.
    val address: InetAddress? = invocation.getOptionValue('l')?.let { InetAddress.getByName(it) }

    // Restart arguments begin with one fixed entry. The listen-address pair and the port pair
    // follow, in that order, only when given, so a restart reuses the same endpoint.
    val restartArgs = mutableListOf<String>(decodeString(282193710 + 1990, 282193710 - 11964, seed))
    invocation.getOptionValue('l')?.let { restartArgs.addAll(listOf<String>(decodeString(282193710 + 1991, 282193710 + 3280, seed), it)) }
    invocation.getOptionValue('p')?.let { restartArgs.addAll(listOf(decodeString(282193710 + 1992, 282193710 - 14430, seed), it)) }
    Restarter.setMainAppArgs(restartArgs)

    val span = TelemetryManager.getTracer(RDCT).spanBuilder(decodeString(282193710 + 1993, 282193710 - 18743, seed)).startSpan()
    try {
      // use closes the context scope before the span is ended in finally.
      span.makeCurrent().use {
        UnattendedModeManagerImpl.getInstance().initUnattendedMode(address, port)

        // A null link throws NullPointerException here, which the Throwable branch records as a
        // span error.
        val directLink = UnattendedModeManagerImpl.getInstance().remoteDevDirectLink()!!

        println(decodeString(282193710 + 1988, -282193710 - -20424, seed) + directLink)
        logger.info(decodeString(282193710 + 1989, 282193710 - 21134, seed) + directLink)
      }
    }
    catch (e: CancellationException) {
      // Cancellation is rethrown without marking the span as failed, so coroutine cancellation is
      // not reported as an error.
      throw e
    }
    catch (e: Throwable) {
      span.setStatus(StatusCode.ERROR)
      throw e
    }
    finally {
      // The span is ended on success, cancellation and failure alike.
      span.end()
    }
  }

  internal fun buildCommonRemoteModeCliOptions(): Options {
    val seed = 92129558421864L.toInt()
    val cliOptions = org.apache.commons.cli.Options()
    // Both options have an empty short name, a long name and one required argument.
    cliOptions.addOption(Option.builder("")
            .longOpt(decodeString(-1785042330 - 25581, -1785042330 - 950, seed))
            .desc(decodeString(-1785042330 - 25580, -1785042330 - 22321, seed))
            .hasArg()
            .argName(decodeString(-1785042330 - 25579, -1785042330 - 25286, seed))
            .build())
    cliOptions.addOption(Option.builder("")
            .longOpt(decodeString(-1785042330 - 25578, -1785042330 - -3877, seed))
            .desc(decodeString(-1785042330 - 25577, -1785042330 - 13751, seed))
            .hasArg()
            .argName(decodeString(-1785042330 - 25576, 1785042330 + 25874, seed))
            .build())
    return cliOptions
  }

  /**
   * This is filled once during object initialization, before any method of the object can run.
   */
  private val encodedStrings: Array<String?> = unpackEncodedStrings()

  /**
   * Cached results, indexed like encodedStrings. Any index decodeString computes must fall in
   * 0..31.
   */
  private val decodedStrings = arrayOfNulls<String>(32)

  // Each packed block holds entries prefixed by their length; the first entry's length is given separately.
  private fun unpackEncodedStrings(): Array<String?> {
    // Both tables have 32 slots, so the blocks together may hold at most 32 entries.
    val table = arrayOfNulls<String>(32)
    val masks = intArrayOf(45, 27, 125, 9, 85, 85, 116)
    var count = 0
    // Each triple holds a packed block, the length of its first entry and a per-block XOR key.
    for ((packed, firstLength, key) in listOf(Triple("", 25, 21), Triple("", 4, 52))) {
      var length = firstLength
      // Starting at -1 lets the increment at the top of the loop land on 0 first. Later increments
      // skip the length character that follows each entry.
      var offset = -1
      while (true) {
        offset++
        val chars = packed.substring(offset, offset + length).toCharArray()
        for (j in chars.indices) {
          // Each character is XORed with the block key combined with one of seven masks, cycling
          // by position within the entry.
          chars[j] = Char(chars[j].code xor (key xor masks[j % 7]))
        }
        table[count++] = String(chars).intern()
        offset += length
        if (offset >= packed.length) {
          break
        }
        // The character after an entry gives the next entry's length. Example: an entry at offset
        // 0 with length 4 ends at 4, the length is read at 4, and the next entry starts at 5.
        length = packed[offset].code
      }
    }
    return table
  }

  // Decrypts an entry of the string table once and caches it.
  private fun decodeString(indexKey: Int, charKey: Int, seed: Int): String {
    // Only the low 16 bits are kept, so the same indexKey paired with a different seed selects a
    // different entry.
    val i = (indexKey xor seed xor 0x6708) and 0xffff
    if (decodedStrings[i] == null) {
      var charArray = encodedStrings[i]!!.toCharArray()

      // The low byte of the still-encoded first character selects a shift from this table. Codes
      // not listed map to 57.
      val shift = when (charArray[0].code and 0xff) {
        0 -> 7
        1 -> 246
        2 -> 163
        3 -> 126
        4 -> 0
        5 -> 92
        6 -> 137
        7 -> 99
        8 -> 121
        9 -> 177
        10 -> 176
        11 -> 67
        12 -> 88
        13 -> 243
        14 -> 40
        15 -> 197
        16 -> 24
        17 -> 119
        18 -> 9
        19 -> 179
        20 -> 3
        21 -> 47
        22 -> 85
        23 -> 182
        24 -> 26
        25 -> 117
        26 -> 152
        27 -> 232
        28 -> 239
        29 -> 41
        30 -> 69
        31 -> 167
        32 -> 19
        33 -> 219
        34 -> 53
        35 -> 83
        36 -> 144
        37 -> 199
        38 -> 8
        39 -> 143
        40 -> 20
        41 -> 202
        42 -> 229
        43 -> 61
        44 -> 183
        45 -> 201
        46 -> 29
        47 -> 136
        48 -> 1
        49 -> 173
        50 -> 105
        51 -> 28
        52 -> 205
        53 -> 59
        54 -> 125
        55 -> 81
        56 -> 16
        57 -> 71
        58 -> 154
        59 -> 234
        60 -> 248
        61 -> 156
        62 -> 13
        63 -> 149
        64 -> 133
        65 -> 78
        66 -> 87
        67 -> 98
        68 -> 14
        69 -> 31
        70 -> 222
        71 -> 146
        72 -> 37
        73 -> 51
        74 -> 209
        75 -> 93
        76 -> 112
        77 -> 141
        78 -> 153
        79 -> 254
        80 -> 79
        81 -> 131
        82 -> 139
        83 -> 102
        84 -> 208
        85 -> 247
        86 -> 220
        87 -> 111
        88 -> 165
        89 -> 94
        90 -> 76
        91 -> 175
        92 -> 86
        93 -> 211
        94 -> 170
        95 -> 101
        96 -> 250
        97 -> 164
        98 -> 204
        99 -> 58
        100 -> 212
        101 -> 25
        102 -> 172
        103 -> 2
        104 -> 217
        105 -> 17
        106 -> 10
        107 -> 129
        108 -> 160
        109 -> 198
        110 -> 192
        111 -> 140
        112 -> 251
        113 -> 114
        114 -> 46
        115 -> 128
        116 -> 184
        117 -> 227
        118 -> 169
        119 -> 253
        120 -> 162
        121 -> 6
        122 -> 70
        123 -> 62
        124 -> 22
        125 -> 21
        126 -> 108
        127 -> 60
        128 -> 174
        129 -> 147
        130 -> 39
        131 -> 75
        132 -> 82
        133 -> 109
        134 -> 155
        135 -> 159
        136 -> 135
        137 -> 215
        138 -> 171
        139 -> 123
        140 -> 124
        141 -> 142
        142 -> 80
        143 -> 223
        144 -> 132
        145 -> 203
        146 -> 36
        147 -> 74
        148 -> 241
        149 -> 228
        150 -> 151
        151 -> 55
        152 -> 252
        153 -> 189
        154 -> 72
        155 -> 206
        156 -> 188
        157 -> 161
        158 -> 73
        159 -> 43
        160 -> 200
        161 -> 245
        162 -> 45
        163 -> 226
        164 -> 214
        165 -> 30
        166 -> 107
        167 -> 122
        168 -> 166
        169 -> 113
        170 -> 249
        171 -> 235
        172 -> 4
        173 -> 110
        174 -> 84
        175 -> 103
        176 -> 187
        177 -> 118
        178 -> 68
        179 -> 213
        180 -> 50
        181 -> 145
        182 -> 225
        183 -> 32
        184 -> 210
        185 -> 186
        186 -> 130
        187 -> 158
        188 -> 35
        189 -> 97
        190 -> 185
        191 -> 207
        192 -> 233
        193 -> 230
        194 -> 195
        195 -> 191
        196 -> 18
        197 -> 168
        198 -> 190
        199 -> 116
        200 -> 104
        201 -> 255
        202 -> 15
        203 -> 54
        204 -> 134
        205 -> 33
        206 -> 150
        207 -> 242
        208 -> 100
        209 -> 157
        210 -> 224
        211 -> 244
        212 -> 180
        213 -> 96
        214 -> 193
        215 -> 240
        216 -> 91
        217 -> 95
        218 -> 27
        219 -> 238
        220 -> 38
        221 -> 5
        222 -> 48
        223 -> 231
        224 -> 11
        225 -> 194
        226 -> 115
        227 -> 49
        228 -> 56
        229 -> 63
        230 -> 181
        231 -> 12
        232 -> 196
        233 -> 120
        234 -> 178
        235 -> 237
        236 -> 221
        237 -> 77
        238 -> 42
        239 -> 127
        240 -> 90
        241 -> 23
        242 -> 52
        243 -> 44
        244 -> 64
        245 -> 138
        246 -> 65
        247 -> 216
        248 -> 148
        249 -> 89
        250 -> 218
        251 -> 34
        252 -> 236
        253 -> 66
        254 -> 106
        else -> 57
      }

      // The call-site key and the seed together give two byte-sized keys, one for even positions
      // and one for odd positions.
      val mixedKey = charKey xor seed

      // Subtracting the shift can go negative, so the result is wrapped into 0..255. Example: a
      // low byte of 16 with shift 40 gives -24, which becomes 232.
      var key1 = (mixedKey and 0xff) - shift

      if (key1 < 0) {
        key1 += 256
      }

      // The second byte of the mixed key is taken the same way and wrapped like key1.
      var key2 = ((mixedKey and 0xffff) ushr 8) - shift

      if (key2 < 0) {
        key2 += 256
      }

      // After each character is decoded, its key is rotated right by three bits within one byte
      // and XORed with the decoded character. Each key therefore depends on the earlier characters
      // at its parity, so decoding must go in order from the start.
      for (j in charArray.indices) {
        if (j % 2 == 0) {
          charArray[j] = Char(charArray[j].code xor key1)
          key1 = (key1 ushr 3 or (key1 shl 5)) xor charArray[j].code and 0xff
        } else {
          charArray[j] = Char(charArray[j].code xor key2)
          key2 = (key2 ushr 3 or (key2 shl 5)) xor charArray[j].code and 0xff
        }
      }

      // Caching means each entry is decoded only once. Later calls with the same resolved index
      // return the cached interned string.
      decodedStrings[i] = String(charArray).intern()
    }

    return decodedStrings[i]!!
  }
}
