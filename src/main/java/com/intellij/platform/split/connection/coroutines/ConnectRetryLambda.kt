/*
 * Makes one connection attempt for a candidate target under a nested lifetime, and passes control
 * to the registry's retry routine whenever that attempt creates nothing, finds the transport not
 * ready, loses the race to complete the shared future, or throws. On success the created
 * connection gets its attempts value, is registered, and completes the shared CompletableFuture.
 * Every log message is assembled from a small table of encoded strings in the companion object,
 * decoded on first use and cached by slot. After a successful pass, a verification step runs when
 * no connection state is current.
 */
package com.intellij.platform.split.connection.coroutines

import com.intellij.openapi.diagnostic.debug
import com.intellij.platform.split.connection.kinds.ConnectionState
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger

/**
 * Holds everything one attempt needs; the registry, the future, the attempt counter and the
 * endpoint are handed unchanged to retryConnect, so every follow-up attempt works on the same
 * shared objects.
 */
internal class ConnectRetryLambda(
    private val lifetime: LifetimeDefinition,
    private val candidate: ConnectionTarget,
    private val currentKey: String,
    private val reusable: Int,
    private val registry: ConnectionCreatorRegistry,
    private val connection: CompletableFuture<CredentialsSerializer>,
    private val attempt: AtomicInteger,
    private val endpoint: String,
) {
    /**
     * The coroutine scope is accepted but not used by invoke. Control ends in one of three ways:
     * the future is completed and the call returns normally, retryConnect is called and the call
     * returns, or an exception is logged and retryConnect is called from the catch block.
     */
    @Suppress("UNUSED_PARAMETER")
    suspend operator fun invoke(scope: CoroutineScope) {
        // toInt keeps only the low 32 bits of the literal; every decodeString call in this method
        // passes this same value as its seed.
        val stringSeed = 98068271299031L.toInt()
        // Read once, so every debug message in this call and the final verify argument see the
        // same flag even if it changes meanwhile.
        val checksEnabled = CredentialsSerializer.checksEnabled()
        if (checksEnabled) {
            ConnectionLog.logger.debug {
                // The message is built inside the debug lambda, so the string is only decoded when
                // debug output is actually written.
                currentKey + decodeString(1283044230 - 31821, -1283044230 - -14436, stringSeed)
            }
        }
        // A child of the instance's lifetime, so it ends when the parent ends; it is passed both
        // to createInjector and to every retryConnect call, tying the created connection and the
        // next attempt to this attempt.
        val nestedLifetime = lifetime.createNested()
        // Set when no connection was created; that path logs its own closing message instead of the common one
        var noConnection = false
        try {
            if (checksEnabled) {
                ConnectionLog.logger.debug {
                    currentKey + decodeString(
                        1283044230 - 31822,
                        1283044230 - (-30523).toChar().code,
                        stringSeed
                    ) + candidate.name
                }
            }
            // A null result means the candidate produced no connection; an exception here goes
            // straight to the catch block, which retries.
            val createdSend = candidate.createInjector(nestedLifetime)
            // Logged at info whatever checksEnabled says; the safe call prints a null name when
            // nothing was created.
            ConnectionLog.logger.info(
                currentKey + decodeString(
                    1283044230 - 31819,
                    -1283044230 - -16686,
                    stringSeed
                ) + createdSend?.name
            )
            if (createdSend == null) {
                if (checksEnabled) {
                    ConnectionLog.logger.debug {
                        currentKey + decodeString(
                            1283044230 - 31820,
                            -1283044230 - -(-32064).toChar().code,
                            stringSeed
                        )
                    }
                }
                // Nothing was created, so the next attempt is started with the same counter,
                // future and lifetime.
                ConnectionCreatorRegistry.retryConnect(
                    attempt,
                    registry,
                    connection,
                    endpoint,
                    reusable,
                    currentKey,
                    candidate,
                    nestedLifetime
                )
                // Marks this exit so the finally block skips the common closing message and the
                // code after try returns before verify.
                noConnection = true
            } else {
                // The connection is given the reusable value before it is registered, so the
                // registry sees it already configured.
                createdSend.setAttempts(reusable)

                // Registration must come before the readiness check, because isTransportReady is
                // asked about this key and connection in the same registry.
                ConnectionCreatorRegistry.registerConnection(registry, currentKey, createdSend)
                // When the transport is not ready the attempt is abandoned: a message is logged,
                // retryConnect starts the next attempt and the method returns; the finally block
                // still logs the common closing message, and verify is skipped.
                if (!ConnectionCreatorRegistry.isTransportReady(registry, currentKey, createdSend)) {
                    ConnectionLog.logger.info(
                        currentKey + decodeString(
                            1283044230 - 31818,
                            -1283044230 - -(-29060).toChar().code,
                            stringSeed
                        ) + createdSend.name + decodeString(
                            1283044230 - 31815,
                            -1283044230 - -(-23510).toChar().code,
                            stringSeed
                        )
                    )
                    ConnectionCreatorRegistry.retryConnect(
                        attempt,
                        registry,
                        connection,
                        endpoint,
                        reusable,
                        currentKey,
                        candidate,
                        nestedLifetime
                    )

                    return
                }
                ConnectionLog.logger.info(
                    currentKey + decodeString(
                        1283044230 - 31829,
                        -1283044230 - -(-20687).toChar().code,
                        stringSeed
                    ) + createdSend.name + decodeString(
                        1283044230 - 31830,
                        1283044230 - 21375,
                        stringSeed
                    )
                )
                // CompletableFuture.complete returns true only if this call moved the future from
                // incomplete to completed; false means another completion or a cancellation got
                // there first.
                val complete = connection.complete(createdSend)
                if (checksEnabled) {
                    ConnectionLog.logger.debug {
                        currentKey + decodeString(
                            1283044230 - 31827,
                            1283044230 - 19330,
                            stringSeed
                        ) + createdSend.name + decodeString(
                            1283044230 - 31828,
                            -1283044230 - -23497,
                            stringSeed
                        ) + complete
                    }
                }
                // Losing that race leaves this connection unused, so its session is cancelled
                // before the next attempt is started, and the method returns without reaching
                // verify.
                if (!complete) {
                    ConnectionLog.logger.warn(
                        currentKey + decodeString(
                            1283044230 - 31825,
                            -1283044230 - -21925,
                            stringSeed
                        ) + createdSend.name + decodeString(
                            1283044230 - 31826,
                            1283044230 - 28087,
                            stringSeed
                        )
                    )
                    createdSend.getSession().cancel()
                    ConnectionCreatorRegistry.retryConnect(
                        attempt,
                        registry,
                        connection,
                        endpoint,
                        reusable,
                        currentKey,
                        candidate,
                        nestedLifetime
                    )
                    return
                }
                // Only this path falls through the try normally with noConnection still false, so
                // only it reaches the verify check after the finally block.
                ConnectionLog.logger.info(
                    currentKey + decodeString(
                        1283044230 - 31823,
                        1283044230 - (-31008).toChar().code,
                        stringSeed
                    ) + createdSend.name
                )
            }
        } catch (e: Throwable) {
            // Catches every Throwable from the try block, including one thrown by retryConnect or
            // registerConnection; the exception is logged at debug level with its stack trace and
            // the next attempt is started.
            ConnectionLog.logger.debug(
                currentKey + decodeString(
                    1283044230 - 31824,
                    1283044230 - 21502,
                    stringSeed
                ) + candidate.name + decodeString(
                    1283044230 - 31837,
                    1283044230 - 24341,
                    stringSeed
                ) + e.message,
                e
            )
            ConnectionCreatorRegistry.retryConnect(
                attempt,
                registry,
                connection,
                endpoint,
                reusable,
                currentKey,
                candidate,
                nestedLifetime
            )
        } finally {
            // Runs on every exit, including the early returns inside the try; the null-creation
            // path is left out here because it logs its own message after the try.
            if (!noConnection) {
                if (checksEnabled) {
                    ConnectionLog.logger.debug {
                        currentKey + decodeString(1283044230 - 31816, -1283044230 - -19497, stringSeed)
                    }
                }
            }
        }
        // Ends the null-creation path with its own debug message, so the verify step below is
        // skipped there.
        if (noConnection) {
            if (checksEnabled) {
                ConnectionLog.logger.debug {
                    currentKey + decodeString(
                        1283044230 - 31817,
                        -1283044230 - -(-29775).toChar().code,
                        stringSeed
                    )
                }
            }
            return
        }
        // Verification happens only when no current connection state exists; its argument is the
        // inverse of checksEnabled.
        if (ConnectionState.currentState() == null) {
            CredentialsSerializer.verify(!checksEnabled)
        }
    }

    /**
     * The string table is shared by all instances and filled once, when the class is first
     * initialised.
     */
    companion object {
        /**
         * Holds 18 encoded entries, addressed by the slot that decodeString computes.
         */
        private val encodedStrings: Array<String?>
        /**
         * Same indices as encodedStrings; a null entry means that slot has not been decoded yet.
         */
        private val decodedStrings: Array<String?>

        /**
         * Walks two chunks of length-prefixed segments, decoding each segment with the chunk's
         * seed and storing it in the next free slot.
         */
        init {
            val strings = arrayOfNulls<String>(18)
            var count = 0
            var chunk = ""
            var chunkLength = "".length
            // Length of the first segment of the first chunk; later lengths are read from the char
            // that follows each segment.
            var length = '\u0015'.code
            // Starts at -1 because the loop increments first, which also steps over each
            // length-prefix char after the first segment.
            var position = -1
            var seed = 47
            var lastChunk = false
            // The table is stored as two chunks of length-prefixed segments
            while (true) {
                position++
                strings[count++] = decodeSegment(chunk.substring(position, position + length), seed)
                position += length
                // More data remains in this chunk, so the char at position is the next segment's
                // length.
                if (position < chunkLength) {
                    length = chunk[position].code
                    continue
                }
                // lastChunk limits the walk to two chunks; the second chunk brings its own first
                // length and seed 51.
                if (lastChunk) {
                    break
                }
                chunk = ""
                chunkLength = "".length
                length = '\u0019'.code
                position = -1
                seed = 51
                lastChunk = true
            }
            encodedStrings = strings
            // Starts empty; decodeString fills slots only when they are asked for.
            decodedStrings = arrayOfNulls(18)
        }

        /**
         * XORs each char with seed xor a mask that cycles through seven values by index mod 7; for
         * example, with seed 47 at index 0 the char is XORed with 47 xor 70, which is 105. The
         * do-while runs its body before the first size check.
         */
        private fun decodeSegment(segment: String, seed: Int): String {
            val chars = segment.toCharArray()
            var index = 0
            do {
                val mask = when (index % 7) {
                    0 -> 70
                    1 -> 27
                    2 -> 5
                    3 -> 37
                    4 -> 23
                    5 -> 10
                    else -> 115
                }
                // toChar keeps the low 16 bits of the result.
                chars[index] = (chars[index].code xor (seed xor mask)).toChar()
                index++
            } while (index < chars.size)
            // Interning makes equal decoded entries share one String instance.
            return String(chars).intern()
        }

        // Decodes a table entry lazily and caches the result
        private fun decodeString(index: Int, key: Int, seed: Int): String {
            // The caller's index, combined with the seed and a constant and cut to 16 bits, picks
            // the slot; it must fall within the 18 entries or the array lookup throws.
            val slot = (index xor seed xor 0x4eee) and 0xffff
            if (decodedStrings[slot] == null) {
                // Works on a copy, so the encoded entry stays intact while the result goes into
                // decodedStrings.
                val chars = encodedStrings[slot]!!.toCharArray()
                // The first encoded char's low byte picks a shift through shiftFor, which both
                // byte keys subtract.
                val shift = shiftFor(chars[0].code and 0xff)
                // The low byte of mixed seeds the key for even positions, the next byte the key
                // for odd positions.
                val mixed = key xor seed
                // Wrapped into 0..255; for example, a low byte of 10 with a shift of 20 gives -10,
                // stored as 246.
                var evenKey = (mixed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                var position = 0
                // Even and odd positions each keep their own running key, so the two halves of the
                // string are decoded independently.
                while (position < chars.size) {
                    val current = chars[position]
                    if (position % 2 == 0) {
                        chars[position] = (current.code xor evenKey).toChar()
                        // ushr 3 combined with shl 5 and masked to 8 bits rotates the key right by
                        // three bits (1 becomes 32); it is then mixed with the just-decoded char,
                        // so every later char depends on the ones before it.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
                    } else {
                        chars[position] = (current.code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
                    }
                    position += 1
                }
                // Only the first request for a slot pays for decoding; later calls return the
                // cached, interned string.
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }

        /**
         * Maps each value 0..254 to a fixed byte shift; since the caller masks its argument to
         * 0..255, only 255 reaches the else branch, which gives 65.
         */
        private fun shiftFor(value: Int): Int = when (value) {
            0 -> 218
            1 -> 185
            2 -> 243
            3 -> 147
            4 -> 93
            5 -> 144
            6 -> 202
            7 -> 128
            8 -> 111
            9 -> 82
            10 -> 157
            11 -> 194
            12 -> 139
            13 -> 69
            14 -> 182
            15 -> 253
            16 -> 54
            17 -> 236
            18 -> 211
            19 -> 170
            20 -> 20
            21 -> 50
            22 -> 85
            23 -> 99
            24 -> 22
            25 -> 143
            26 -> 238
            27 -> 191
            28 -> 39
            29 -> 94
            30 -> 169
            31 -> 248
            32 -> 53
            33 -> 181
            34 -> 247
            35 -> 229
            36 -> 127
            37 -> 108
            38 -> 155
            39 -> 125
            40 -> 235
            41 -> 210
            42 -> 172
            43 -> 136
            44 -> 212
            45 -> 129
            46 -> 213
            47 -> 193
            48 -> 8
            49 -> 195
            50 -> 89
            51 -> 116
            52 -> 72
            53 -> 163
            54 -> 51
            55 -> 17
            56 -> 206
            57 -> 176
            58 -> 4
            59 -> 86
            60 -> 166
            61 -> 75
            62 -> 167
            63 -> 124
            64 -> 12
            65 -> 70
            66 -> 222
            67 -> 154
            68 -> 251
            69 -> 126
            70 -> 103
            71 -> 177
            72 -> 149
            73 -> 230
            74 -> 91
            75 -> 226
            76 -> 35
            77 -> 9
            78 -> 23
            79 -> 46
            80 -> 105
            81 -> 233
            82 -> 64
            83 -> 140
            84 -> 199
            85 -> 165
            86 -> 158
            87 -> 183
            88 -> 73
            89 -> 200
            90 -> 55
            91 -> 66
            92 -> 28
            93 -> 156
            94 -> 152
            95 -> 145
            96 -> 215
            97 -> 42
            98 -> 186
            99 -> 13
            100 -> 249
            101 -> 79
            102 -> 142
            103 -> 205
            104 -> 246
            105 -> 209
            106 -> 254
            107 -> 104
            108 -> 107
            109 -> 31
            110 -> 68
            111 -> 207
            112 -> 173
            113 -> 217
            114 -> 106
            115 -> 179
            116 -> 244
            117 -> 18
            118 -> 3
            119 -> 123
            120 -> 192
            121 -> 164
            122 -> 34
            123 -> 228
            124 -> 214
            125 -> 74
            126 -> 1
            127 -> 208
            128 -> 84
            129 -> 219
            130 -> 41
            131 -> 102
            132 -> 148
            133 -> 52
            134 -> 37
            135 -> 240
            136 -> 220
            137 -> 114
            138 -> 138
            139 -> 161
            140 -> 97
            141 -> 112
            142 -> 255
            143 -> 40
            144 -> 48
            145 -> 118
            146 -> 77
            147 -> 227
            148 -> 90
            149 -> 245
            150 -> 29
            151 -> 96
            152 -> 221
            153 -> 81
            154 -> 225
            155 -> 19
            156 -> 36
            157 -> 201
            158 -> 189
            159 -> 223
            160 -> 234
            161 -> 115
            162 -> 171
            163 -> 131
            164 -> 25
            165 -> 187
            166 -> 203
            167 -> 61
            168 -> 146
            169 -> 44
            170 -> 162
            171 -> 119
            172 -> 100
            173 -> 224
            174 -> 95
            175 -> 196
            176 -> 135
            177 -> 56
            178 -> 21
            179 -> 5
            180 -> 76
            181 -> 6
            182 -> 122
            183 -> 38
            184 -> 175
            185 -> 150
            186 -> 180
            187 -> 15
            188 -> 92
            189 -> 232
            190 -> 250
            191 -> 141
            192 -> 134
            193 -> 204
            194 -> 88
            195 -> 62
            196 -> 63
            197 -> 239
            198 -> 59
            199 -> 43
            200 -> 83
            201 -> 10
            202 -> 87
            203 -> 101
            204 -> 98
            205 -> 190
            206 -> 197
            207 -> 71
            208 -> 109
            209 -> 32
            210 -> 153
            211 -> 198
            212 -> 27
            213 -> 14
            214 -> 242
            215 -> 188
            216 -> 47
            217 -> 159
            218 -> 57
            219 -> 58
            220 -> 16
            221 -> 241
            222 -> 216
            223 -> 117
            224 -> 49
            225 -> 30
            226 -> 132
            227 -> 160
            228 -> 7
            229 -> 2
            230 -> 130
            231 -> 184
            232 -> 237
            233 -> 133
            234 -> 60
            235 -> 137
            236 -> 168
            237 -> 67
            238 -> 120
            239 -> 45
            240 -> 33
            241 -> 26
            242 -> 0
            243 -> 24
            244 -> 231
            245 -> 151
            246 -> 121
            247 -> 110
            248 -> 78
            249 -> 80
            250 -> 11
            251 -> 178
            252 -> 113
            253 -> 174
            254 -> 252
            else -> 65
        }
    }
}
