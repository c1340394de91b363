/*
 * Holds a connection state that starts at None, checks every change against a fixed transition
 * table, and notifies subscribers through a Signal. Writes through value, set, setIfChanged and
 * setAndRun all go through updateValue under one ReentrantLock. The signal fires only when
 * updateValue reports a real change, and only after updateValue has released its lock. advise
 * hands out the current value and subscribes under that same lock. reset is the only way back to
 * None and notifies no one. Exception messages are built from strings stored in the companion and
 * decoded on first use.
 */
package com.intellij.platform.split.connection.kinds

import com.intellij.openapi.rd.IPropertyViewWithFlow
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.Signal
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.flow.Flow

/**
 * Observable connection state. It starts at [None]; every transition is checked in [updateValue],
 * and illegal ones throw [IllegalStateException].
 */
internal class ObservableProperty : IProperty<ConnectionState>, IPropertyViewWithFlow<ConnectionState> {

    /**
     * Reentrant, so setIfChanged can hold the lock while updateValue takes it again on the same
     * thread.
     */
    private val lock = ReentrantLock()

    /**
     * Written only by updateValue and reset, both under the lock.
     */
    private var state: ConnectionState = None

    override var value: ConnectionState
        get() = state
        set(value) {
            // An equal or rejected value leaves the state alone and fires nothing; an illegal
            // transition throws before the signal is reached.
            if (!updateValue(value)) return

            // updateValue has already released its lock here, so handlers run without it unless
            // the caller itself holds it.
            changeSignal.fire(value)
        }

    override fun set(value: ConnectionState) {
        this.value = value
    }

    private val changeSignal = Signal<ConnectionState>()

    override val change: ISource<ConnectionState>
        get() = changeSignal

    /**
     * Returns true only when the current state is None or Idle and updateValue accepts the new
     * value. For example, from Active, setIfChanged(Finished) returns false and changes nothing,
     * even though the setter would accept that move.
     */
    fun setIfChanged(newValue: ConnectionState): Boolean {
        // only a property in None or Idle accepts a new value here
        val changed = lock.withLock {
            // The check and the update share one lock hold, so no other thread can move the state
            // between them.
            if (value == None || value == Idle) updateValue(newValue) else false
        }

        // Fires outside the lock, matching the setter.
        if (changed) changeSignal.fire(newValue)
        return changed
    }

    fun setAndRun(value: ConnectionState, block: () -> Unit) {
        // block runs only after a real change, and after subscribers have already been notified.
        if (!setIfChanged(value)) return
        block()
    }

    fun asFlow(): Flow<ConnectionState> = PropertyFlow(this)

    /**
     * Returns false for an equal value or when the state is Finished, throws IllegalStateException
     * for a forbidden move, and returns true after storing an accepted value.
     */
    private fun updateValue(newValue: ConnectionState): Boolean {
        val stringKey = 69549473936476L.toInt()
        lock.withLock {
            // Equality comes first, so repeating the current value is a silent no-op rather than
            // an error.
            if (state == newValue) return false

            // None is never accepted as a target; only reset can put it back.
            if (newValue == None) {
                throw IllegalStateException(decodeString(1068482640 + 30831, 1068482640 + 46963, stringKey) + state +
                        decodeString(1068482640 + 30824, 1068482640 + 46861, stringKey))
            }

            // From None or Idle (the else branch) any non-None value is stored. Started may go to
            // Started or Finished, Active may go to Active or Finished, and Finished goes nowhere.
            // For example, Idle then Started stores Started and returns true, while Started then
            // Active throws.
            when (state) {
                is Started -> {
                    when (newValue) {
                        is None -> throw IllegalStateException(decodeString(1068482640 + 30825, 1068482640 + 22928, stringKey))
                        is Started, is Finished -> Unit
                        is Active -> throw IllegalStateException(decodeString(1068482640 + 30826, 1068482640 + 34694, stringKey) + state +
                                decodeString(1068482640 + 30827, 1068482640 + 46055, stringKey) + newValue)
                        is Idle -> throw IllegalStateException(decodeString(1068482640 + 30820, 1068482640 + 26752, stringKey) + state +
                                decodeString(1068482640 + 30821, 1068482640 + 32702, stringKey) + newValue)
                    }
                }
                is Active -> {
                    when (newValue) {
                        is None -> throw IllegalStateException(decodeString(1068482640 + 30822, -1068482640 - 41126, stringKey))
                        is Started, is Idle -> throw IllegalStateException(decodeString(1068482640 + 30820, 1068482640 + 26752, stringKey) + state +
                                decodeString(1068482640 + 30821, 1068482640 + 32702, stringKey) + newValue)
                        is Finished, is Active -> Unit
                    }
                }
                is Finished -> {
                    when (newValue) {
                        is None -> throw IllegalStateException(decodeString(1068482640 + 30822, -1068482640 - 41126, stringKey))
                        is Started, is Idle, is Active -> throw IllegalStateException(decodeString(1068482640 + 30820, 1068482640 + 26752, stringKey) + state +
                                decodeString(1068482640 + 30821, 1068482640 + 32702, stringKey) + newValue)
                        is Finished -> Unit
                    }
                    // Finished is terminal: even a different Finished value is dropped, the method
                    // returns false, and no signal fires.
                    return false
                }
                else -> Unit
            }

            state = newValue
            return true
        }
    }

    /**
     * With a terminated lifetime the handler is neither called nor subscribed.
     */
    override fun advise(lifetime: Lifetime, handler: (ConnectionState) -> Unit) {
        if (!lifetime.isAlive) return

        // No updateValue call can run between the initial handler call and the subscription,
        // because both happen under the lock. The handler also runs while the lock is held.
        lock.withLock {
            handler(value)
            change.advise(lifetime, handler)
        }
    }

    fun reset() {
        lock.withLock {
            // Bypasses the transition checks and the signal, so subscribers are not told about the
            // return to None.
            state = None
        }
    }

    companion object {
        /**
         * Raw stored entries, filled once by the init block.
         */
        private val encryptedStrings: Array<String?>
        /**
         * Decoded-string cache with the same 13 slots, filled lazily by decodeString.
         */
        private val decodedStrings: Array<String?>

        init {
            val strings = arrayOfNulls<String>(13)
            var count = 0
            // two packed tables, each entry prefixed by its length and masked with the table's key
            for ((packed, key) in arrayOf("" to 80, "" to 34)) {
                // The first entry has a fixed length. Each later length is read from the character
                // just before its entry.
                var length = 8
                var offset = -1
                while (true) {
                    offset++
                    val chars = packed.substring(offset, offset + length).toCharArray()
                    var position = 0
                    do {
                        // Each character is masked with one of seven values chosen by its
                        // position, combined with the table's key.
                        val mask = when (position % 7) {
                            0 -> 13; 1 -> 85; 2 -> 101; 3 -> 11; 4 -> 87; 5 -> 54
                            else -> 62
                        }
                        chars[position] = (chars[position].code xor (key xor mask)).toChar()
                        position++
                    } while (position < chars.size)
                    // count keeps growing across both tables, so their entries fill one shared
                    // array in order.
                    strings[count++] = String(chars).intern()
                    // Steps past the entry. The character at the new offset holds the next length,
                    // and the offset++ at the loop's top then skips over it.
                    offset += length
                    if (offset >= packed.length) break
                    length = packed[offset].code
                }
            }
            encryptedStrings = strings
            decodedStrings = arrayOfNulls(13)
        }

        // Decodes the stored string selected by first and key, caching the result.
        private fun decodeString(first: Int, second: Int, key: Int): String {
            // The slot comes from first and key, cut to 16 bits. It must land in 0..12, or the
            // array access throws.
            val index = (first xor key xor 0xce0) and 0xffff
            if (decodedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                // The low byte of the stored entry's first character picks a shift value from a
                // 256-entry table.
                val shift = when (chars[0].code and 0xff) {
                    0 -> 9; 1 -> 156; 2 -> 80; 3 -> 111; 4 -> 171; 5 -> 35; 6 -> 252; 7 -> 211
                    8 -> 42; 9 -> 6; 10 -> 146; 11 -> 186; 12 -> 128; 13 -> 240; 14 -> 233; 15 -> 87
                    16 -> 27; 17 -> 55; 18 -> 134; 19 -> 69; 20 -> 97; 21 -> 210; 22 -> 162; 23 -> 125
                    24 -> 189; 25 -> 91; 26 -> 203; 27 -> 82; 28 -> 124; 29 -> 191; 30 -> 110; 31 -> 236
                    32 -> 206; 33 -> 249; 34 -> 185; 35 -> 89; 36 -> 174; 37 -> 25; 38 -> 75; 39 -> 83
                    40 -> 198; 41 -> 217; 42 -> 54; 43 -> 223; 44 -> 158; 45 -> 72; 46 -> 135; 47 -> 115
                    48 -> 138; 49 -> 53; 50 -> 150; 51 -> 5; 52 -> 243; 53 -> 78; 54 -> 73; 55 -> 180
                    56 -> 18; 57 -> 133; 58 -> 164; 59 -> 247; 60 -> 137; 61 -> 246; 62 -> 4; 63 -> 250
                    64 -> 94; 65 -> 176; 66 -> 255; 67 -> 190; 68 -> 216; 69 -> 197; 70 -> 178; 71 -> 26
                    72 -> 23; 73 -> 45; 74 -> 199; 75 -> 231; 76 -> 187; 77 -> 151; 78 -> 56; 79 -> 88
                    80 -> 22; 81 -> 63; 82 -> 36; 83 -> 46; 84 -> 179; 85 -> 116; 86 -> 44; 87 -> 118
                    88 -> 170; 89 -> 122; 90 -> 3; 91 -> 194; 92 -> 157; 93 -> 62; 94 -> 127; 95 -> 251
                    96 -> 66; 97 -> 13; 98 -> 242; 99 -> 51; 100 -> 219; 101 -> 100; 102 -> 48; 103 -> 166
                    104 -> 121; 105 -> 145; 106 -> 101; 107 -> 195; 108 -> 19; 109 -> 152; 110 -> 209; 111 -> 74
                    112 -> 92; 113 -> 173; 114 -> 17; 115 -> 29; 116 -> 215; 117 -> 237; 118 -> 131; 119 -> 102
                    120 -> 201; 121 -> 37; 122 -> 15; 123 -> 95; 124 -> 239; 125 -> 58; 126 -> 177; 127 -> 103
                    128 -> 65; 129 -> 7; 130 -> 120; 131 -> 141; 132 -> 20; 133 -> 61; 134 -> 175; 135 -> 40
                    136 -> 31; 137 -> 113; 138 -> 2; 139 -> 105; 140 -> 235; 141 -> 221; 142 -> 49; 143 -> 248
                    144 -> 196; 145 -> 16; 146 -> 136; 147 -> 30; 148 -> 108; 149 -> 96; 150 -> 12; 151 -> 220
                    152 -> 230; 153 -> 218; 154 -> 39; 155 -> 21; 156 -> 254; 157 -> 85; 158 -> 117; 159 -> 182
                    160 -> 193; 161 -> 228; 162 -> 71; 163 -> 149; 164 -> 184; 165 -> 222; 166 -> 76; 167 -> 114
                    168 -> 64; 169 -> 232; 170 -> 225; 171 -> 0; 172 -> 207; 173 -> 253; 174 -> 161; 175 -> 154
                    176 -> 90; 177 -> 159; 178 -> 169; 179 -> 10; 180 -> 245; 181 -> 132; 182 -> 107; 183 -> 93
                    184 -> 1; 185 -> 57; 186 -> 241; 187 -> 172; 188 -> 234; 189 -> 123; 190 -> 227; 191 -> 212
                    192 -> 77; 193 -> 81; 194 -> 59; 195 -> 142; 196 -> 144; 197 -> 79; 198 -> 67; 199 -> 70
                    200 -> 130; 201 -> 163; 202 -> 33; 203 -> 106; 204 -> 139; 205 -> 165; 206 -> 119; 207 -> 229
                    208 -> 143; 209 -> 112; 210 -> 129; 211 -> 204; 212 -> 224; 213 -> 213; 214 -> 160; 215 -> 155
                    216 -> 200; 217 -> 52; 218 -> 202; 219 -> 68; 220 -> 168; 221 -> 60; 222 -> 86; 223 -> 192
                    224 -> 84; 225 -> 214; 226 -> 183; 227 -> 188; 228 -> 14; 229 -> 226; 230 -> 38; 231 -> 104
                    232 -> 167; 233 -> 181; 234 -> 99; 235 -> 32; 236 -> 153; 237 -> 244; 238 -> 208; 239 -> 109
                    240 -> 43; 241 -> 50; 242 -> 238; 243 -> 140; 244 -> 11; 245 -> 47; 246 -> 8; 247 -> 28
                    248 -> 41; 249 -> 205; 250 -> 148; 251 -> 126; 252 -> 34; 253 -> 98; 254 -> 24
                    else -> 147
                }
                // second xor key supplies two byte seeds: the low byte for even positions and the
                // next byte for odd ones. Each seed is reduced by the shift and wrapped into
                // 0..255.
                val mixed = second xor key
                var evenKey = (mixed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (position in chars.indices) {
                    if (position % 2 == 0) {
                        chars[position] = (chars[position].code xor evenKey).toChar()
                        // The key rotates right by three within eight bits and then mixes in the
                        // decoded character. Each character therefore depends on the earlier
                        // decoded characters of the same parity.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
                    } else {
                        chars[position] = (chars[position].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
                    }
                }
                // Cached, so later calls for the same slot skip decoding and return the interned
                // string.
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }
}
