/*
 * Runs the startup sequence for one client session inside a telemetry span, and decodes the span's
 * name and event labels from a packed string table. start first calls the listener's
 * sessionStarting on the EDT. It then starts message delivery and starts the solution preload on
 * the EDT, preloads project services and finally calls sessionStarted. Each step suspends until it
 * finishes, so the order is strict. The companion's initializer unpacks the string table once per
 * class load, and decodeString decodes single entries on demand and caches them in a parallel
 * array.
 */
package com.jetbrains.rdserver.processes

import com.intellij.codeWithMe.asContextElement
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.remoteDev.tracing.RDCT
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl
import com.jetbrains.rdserver.protocol.PerClientProtocolExtListenerManager
import io.opentelemetry.api.trace.StatusCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * Holds the collaborators for one session; the same lifetimeDefinition and projectSession objects
 * are handed to both listener callbacks.
 */
internal class ClientSessionStartup(
    private val appSession: RemoteAppSessionImpl,
    private val listenerManager: PerClientProtocolExtListenerManager,
    private val projectSession: RemoteProjectSessionImpl,
    private val solution: Solution,
    private val clientListener: RemoteClientSessionListener,
    private val lifetimeDefinition: LifetimeDefinition
) {
    /**
     * The scope argument is used only by preloadServices. Every other step runs in the caller's
     * dispatcher or on the EDT through withContext.
     */
    suspend fun start(scope: CoroutineScope) {
        // toInt keeps only the low 32 bits of the literal; the result is the key passed to every
        // decodeString call in this method.
        val stringKey = 72317439285292L.toInt()
        // The span is started before the try block, so the finally block ends it on every outcome
        // once it exists.
        val span = TelemetryManager.getTracer(RDCT).spanBuilder(decodeString(-1220033125, -1220025652, stringKey)).startSpan()
        try {
            // use closes the scope returned by makeCurrent when the block exits, which happens
            // before the finally block ends the span.
            span.makeCurrent().use {
                // Runs on the EDT with this client's id in the context, and ModalityState.any lets
                // the block run even while a modal dialog is open.
                withContext(Dispatchers.EDT + appSession.clientId.asContextElement() + ModalityState.any().asContextElement()) {
                    clientListener.sessionStarting(lifetimeDefinition, projectSession)
                }

                // Recorded only after sessionStarting has returned normally.
                span.addEvent(decodeString(-1220033121, -1220040169, stringKey))

                // Delivery starts only after every sessionStarting handler has completed, and it
                // runs outside the EDT.
                listenerManager.startDeliveringMessages(projectSession, solution)

                // Unlike the two listener calls, this EDT switch adds no client id element to the
                // context.
                withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) { solution.preload.start() }

                span.addEvent(decodeString(-1220033123, -1220021167, stringKey))

                // This is the only step that receives the scope passed to start.
                projectSession.preloadServices(scope)

                // sessionStarted is reached only after the preload has started and services have
                // been preloaded; it uses the same context as sessionStarting.
                withContext(Dispatchers.EDT + appSession.clientId.asContextElement() + ModalityState.any().asContextElement()) {
                    clientListener.sessionStarted(lifetimeDefinition, projectSession, solution)
                }
            }
        } catch (e: CancellationException) {
            // kotlinx's CancellationException is an alias of this class, so a coroutine
            // cancellation is rethrown unchanged and the span's status is left unset.
            throw e
        } catch (e: Throwable) {
            // Any other failure marks the span as ERROR and is rethrown; the exception itself is
            // not recorded on the span.
            span.setStatus(StatusCode.ERROR)
            throw e
        } finally {
            // Ends the span after success, cancellation or failure alike.
            span.end()
        }
    }

    companion object {
        /**
         * Eight slots filled by the initializer; decryptedStrings is a cache of the same size with
         * the same indexes.
         */
        private val encryptedStrings: Array<String?>
        private val decryptedStrings: Array<String?>

        // Unpacks the string table; each chunk is followed by the length of the next one.
        init {
            // The table has room for eight entries, so the chunks in both parts together must
            // number at most eight, or the write into decoded fails.
            val decoded = arrayOfNulls<String>(8)
            var count = 0
            var data = ""
            var dataLength = data.length
            // Length of the first chunk only; every later length is read from the character that
            // follows the previous chunk.
            var chunkLength = 31
            var seed = 49
            // pos starts at -1 because each pass increments it before reading. With a first chunk
            // of 31, the chunk covers indexes 0 to 30 and pos becomes 31. data[31] then gives the
            // next length, and the next chunk starts at 32.
            var pos = -1
            var firstPart = true

            while (true) {
                pos++
                val chars = data.substring(pos, pos + chunkLength).toCharArray()
                var i = 0
                do {
                    // The mask cycles with a period of seven over the chunk's positions and is
                    // combined with the current part's seed.
                    val mask = when (i % 7) {
                        0 -> 96
                        1 -> 15
                        2 -> 126
                        3 -> 84
                        4 -> 126
                        5 -> 23
                        else -> 73
                    }
                    // XOR is its own inverse, so this reverses a masking with the same seed and
                    // mask.
                    chars[i] = (chars[i].code xor (seed xor mask)).toChar()
                    i++
                } while (i < chars.size)

                // Interning means equal decoded entries share one String instance.
                decoded[count++] = String(chars).intern()
                pos += chunkLength
                // When characters remain, the one at pos is taken as the next chunk's length, and
                // the loop continues in the same part.
                if (pos < dataLength) {
                    chunkLength = data[pos].code
                    continue
                }

                // There are two parts. After the second part is used up, the loop ends.
                if (!firstPart) {
                    break
                }
                // Switches to the second part, which has its own data, first chunk length and
                // seed; pos is reset to -1 for the same reason as before.
                firstPart = false
                data = ""
                dataLength = data.length
                chunkLength = 37
                seed = 10
                pos = -1
            }

            encryptedStrings = decoded
            // The cache starts empty, and decodeString fills each slot on first use.
            decryptedStrings = arrayOfNulls(8)
        }

        // Decrypts one entry of the string table on first use and caches it.
        private fun decodeString(index: Int, seed: Int, key: Int): String {
            // XORs the caller's index with the key and a constant and keeps the low 16 bits. For
            // lookups to succeed, the result must fall within 0 to 7.
            val idx = (index xor key xor 0x5db7) and 0xffff
            // On a cache miss, the entry is decoded once and stored, so every later call with the
            // same index skips straight to the return.
            if (decryptedStrings[idx] == null) {
                val chars = encryptedStrings[idx]!!.toCharArray()
                // The low byte of the entry's first character selects a shift from a fixed 256-way
                // table. The else branch covers 255 and, because the value is masked to a byte,
                // nothing else.
                val shift = when (chars[0].code and 0xff) {
                    0 -> 91
                    1 -> 135
                    2 -> 200
                    3 -> 111
                    4 -> 106
                    5 -> 41
                    6 -> 52
                    7 -> 37
                    8 -> 76
                    9 -> 187
                    10 -> 22
                    11 -> 165
                    12 -> 4
                    13 -> 215
                    14 -> 99
                    15 -> 80
                    16 -> 162
                    17 -> 0
                    18 -> 92
                    19 -> 235
                    20 -> 101
                    21 -> 201
                    22 -> 120
                    23 -> 107
                    24 -> 243
                    25 -> 102
                    26 -> 237
                    27 -> 82
                    28 -> 207
                    29 -> 173
                    30 -> 58
                    31 -> 3
                    32 -> 40
                    33 -> 192
                    34 -> 64
                    35 -> 204
                    36 -> 157
                    37 -> 16
                    38 -> 46
                    39 -> 186
                    40 -> 29
                    41 -> 241
                    42 -> 244
                    43 -> 39
                    44 -> 87
                    45 -> 54
                    46 -> 17
                    47 -> 85
                    48 -> 121
                    49 -> 104
                    50 -> 149
                    51 -> 55
                    52 -> 171
                    53 -> 180
                    54 -> 24
                    55 -> 179
                    56 -> 218
                    57 -> 227
                    58 -> 253
                    59 -> 44
                    60 -> 184
                    61 -> 153
                    62 -> 155
                    63 -> 211
                    64 -> 224
                    65 -> 166
                    66 -> 217
                    67 -> 232
                    68 -> 178
                    69 -> 11
                    70 -> 34
                    71 -> 129
                    72 -> 60
                    73 -> 83
                    74 -> 116
                    75 -> 199
                    76 -> 221
                    77 -> 133
                    78 -> 219
                    79 -> 138
                    80 -> 6
                    81 -> 143
                    82 -> 131
                    83 -> 189
                    84 -> 252
                    85 -> 228
                    86 -> 14
                    87 -> 105
                    88 -> 136
                    89 -> 8
                    90 -> 26
                    91 -> 161
                    92 -> 100
                    93 -> 66
                    94 -> 45
                    95 -> 56
                    96 -> 2
                    97 -> 35
                    98 -> 18
                    99 -> 74
                    100 -> 191
                    101 -> 23
                    102 -> 94
                    103 -> 132
                    104 -> 231
                    105 -> 5
                    106 -> 164
                    107 -> 108
                    108 -> 176
                    109 -> 190
                    110 -> 47
                    111 -> 43
                    112 -> 70
                    113 -> 28
                    114 -> 137
                    115 -> 84
                    116 -> 229
                    117 -> 72
                    118 -> 182
                    119 -> 188
                    120 -> 141
                    121 -> 147
                    122 -> 10
                    123 -> 73
                    124 -> 183
                    125 -> 113
                    126 -> 109
                    127 -> 177
                    128 -> 181
                    129 -> 239
                    130 -> 242
                    131 -> 98
                    132 -> 251
                    133 -> 240
                    134 -> 170
                    135 -> 209
                    136 -> 150
                    137 -> 13
                    138 -> 21
                    139 -> 249
                    140 -> 159
                    141 -> 1
                    142 -> 154
                    143 -> 9
                    144 -> 118
                    145 -> 247
                    146 -> 53
                    147 -> 65
                    148 -> 69
                    149 -> 250
                    150 -> 248
                    151 -> 128
                    152 -> 156
                    153 -> 212
                    154 -> 79
                    155 -> 123
                    156 -> 142
                    157 -> 51
                    158 -> 167
                    159 -> 158
                    160 -> 32
                    161 -> 15
                    162 -> 30
                    163 -> 234
                    164 -> 214
                    165 -> 75
                    166 -> 114
                    167 -> 71
                    168 -> 205
                    169 -> 146
                    170 -> 216
                    171 -> 119
                    172 -> 96
                    173 -> 203
                    174 -> 195
                    175 -> 122
                    176 -> 59
                    177 -> 62
                    178 -> 33
                    179 -> 63
                    180 -> 93
                    181 -> 7
                    182 -> 194
                    183 -> 172
                    184 -> 78
                    185 -> 19
                    186 -> 110
                    187 -> 125
                    188 -> 225
                    189 -> 220
                    190 -> 151
                    191 -> 49
                    192 -> 169
                    193 -> 255
                    194 -> 117
                    195 -> 48
                    196 -> 148
                    197 -> 236
                    198 -> 50
                    199 -> 124
                    200 -> 144
                    201 -> 139
                    202 -> 196
                    203 -> 145
                    204 -> 140
                    205 -> 86
                    206 -> 233
                    207 -> 90
                    208 -> 152
                    209 -> 208
                    210 -> 61
                    211 -> 174
                    212 -> 36
                    213 -> 88
                    214 -> 97
                    215 -> 115
                    216 -> 222
                    217 -> 31
                    218 -> 77
                    219 -> 127
                    220 -> 130
                    221 -> 202
                    222 -> 210
                    223 -> 226
                    224 -> 197
                    225 -> 238
                    226 -> 42
                    227 -> 68
                    228 -> 175
                    229 -> 95
                    230 -> 160
                    231 -> 89
                    232 -> 206
                    233 -> 168
                    234 -> 12
                    235 -> 230
                    236 -> 38
                    237 -> 25
                    238 -> 81
                    239 -> 246
                    240 -> 254
                    241 -> 163
                    242 -> 20
                    243 -> 198
                    244 -> 67
                    245 -> 213
                    246 -> 134
                    247 -> 193
                    248 -> 27
                    249 -> 126
                    250 -> 112
                    251 -> 245
                    252 -> 57
                    253 -> 223
                    254 -> 185
                    else -> 103
                }

                // The caller's seed and key are mixed. The low byte seeds the stream for even
                // positions and the next byte seeds the stream for odd positions, each reduced by
                // the shift.
                val mixed = seed xor key
                var evenKey = (mixed and 0xff) - shift
                // Wraps a negative result back into the range 0 to 255. For example, a low byte of
                // 10 with a shift of 20 gives -10, which becomes 246.
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }

                // Even and odd positions are decoded as two separate streams, and each stream's
                // key depends on the characters already decoded in that stream.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // This rotates the 8-bit key right by three and XORs it with the decoded
                        // character. For example, a key of 1 rotates to 32 before the XOR.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        // The odd-position key is updated the same way, so an error in one stream
                        // does not spread into the other.
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }

                // The decoded result is interned and cached, so repeated calls return the same
                // instance.
                decryptedStrings[idx] = String(chars).intern()
            }

            // The cache slot was filled above on a miss, so the non-null assertion holds for any
            // index that decoded successfully.
            return decryptedStrings[idx]!!
        }
    }
}
