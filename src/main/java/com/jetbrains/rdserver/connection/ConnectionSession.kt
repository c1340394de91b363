/*
 * Decides, for one client, which of possibly several incoming wires gets the connection and with
 * what outcome. Each call to accept registers a wire and returns a future. The first call also
 * asks host for confirmation and hands over stateFuture, whose completion runs onDecision.
 * Declined or limit states complete decisionFuture with no winner. Other states pick the first
 * authorized wire, or fall back to the first registered wire after a two-second wait. Every accept
 * future then maps that one shared decision to a per-wire z value, while the winner's flow is
 * watched and the session lifetime ends on an unexpected status, which notifies host.
 */
package com.jetbrains.rdserver.connection

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.platform.split.connection.i.A
import com.intellij.platform.split.connection.i.D
import com.intellij.platform.split.connection.i.H
import com.intellij.platform.split.connection.i.N
import com.intellij.platform.split.connection.i.z
import com.jetbrains.rd.platform.util.delayFuture
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.processes.ConnectionRequest
import com.jetbrains.rdserver.processes.ConnectionService
import java.time.Duration
import java.util.ArrayList
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Tracks the connection decision for a single client.
 *
 * Collects the wires that connect for the client, asks [host] for
 * confirmation once, and resolves the result of every wire when the
 * decision is made. Notifies [host] when its lifetime terminates.
 */
internal class ConnectionSession(
  val host: ConnectionService,
  val request: ConnectionRequest,
  private val guest: Boolean,
) {
  /**
   * Everything here serves the debug messages: decode produces their text from encoded, which
   * unpack builds once when the class loads.
   */
  companion object {
    /** Encoded message table, decoded entry by entry in [decode]. */
    private val encoded: Array<String?> = unpack()
    /**
     * Cache of decode results, one slot per encoded entry; a null slot means that entry has not
     * been decoded yet.
     */
    private val decoded = arrayOfNulls<String>(22)

    private val LOG = Logger.getInstance(ConnectionSession::class.java)

    /**
     * Reads data as consecutive chunks, where the character right after each chunk gives the next
     * chunk's length. Each character is XORed with key xor chunkMask of its offset in the chunk,
     * and the result is interned into the next table slot. When the first part runs out, the loop
     * restarts once with a new key and starting length, then stops.
     */
    private fun unpack(): Array<String?> {
      val table = arrayOfNulls<String>(22)
      var count = 0
      var data = ""
      var key = 16
      var chunkLength = 17
      var position = -1
      var lastPart = false
      while (true) {
        // Position starts at -1 and then lands on the length character, so this increment skips
        // it: a 17-character chunk at 0..16 leaves its length character at 17 and the next chunk
        // starting at 18.
        position++
        val chars = data.substring(position, position + chunkLength).toCharArray()
        for (j in chars.indices) {
          chars[j] = (chars[j].code xor (key xor chunkMask(j))).toChar()
        }
        table[count++] = String(chars).intern()
        position += chunkLength
        if (position < data.length) {
          chunkLength = data[position].code
          continue
        }
        if (lastPart) break
        // The second part of the table uses another key
        data = ""
        key = 124
        chunkLength = 36
        position = -1
        lastPart = true
      }
      return table
    }

    /**
     * The mask repeats every seven characters, so offsets 0 and 7 get the same value.
     */
    private fun chunkMask(position: Int): Int = when (position % 7) {
      0 -> 118
      1 -> 41
      2 -> 66
      3 -> 124
      4 -> 84
      5 -> 21
      else -> 123
    }

    /**
     * Maps the low byte of an entry's first character to the shift subtracted from both starting
     * keys in decode; 0..254 are listed and 255 takes the else branch.
     */
    private fun shiftFor(lead: Int): Int = when (lead) {
      0 -> 107; 1 -> 20; 2 -> 145; 3 -> 24; 4 -> 162; 5 -> 221; 6 -> 242; 7 -> 101
      8 -> 21; 9 -> 179; 10 -> 213; 11 -> 7; 12 -> 99; 13 -> 224; 14 -> 142; 15 -> 245
      16 -> 201; 17 -> 85; 18 -> 59; 19 -> 112; 20 -> 106; 21 -> 134; 22 -> 74; 23 -> 182
      24 -> 55; 25 -> 44; 26 -> 246; 27 -> 73; 28 -> 31; 29 -> 32; 30 -> 231; 31 -> 141
      32 -> 78; 33 -> 241; 34 -> 143; 35 -> 109; 36 -> 105; 37 -> 119; 38 -> 186; 39 -> 237
      40 -> 194; 41 -> 137; 42 -> 26; 43 -> 225; 44 -> 87; 45 -> 115; 46 -> 154; 47 -> 2
      48 -> 110; 49 -> 152; 50 -> 228; 51 -> 192; 52 -> 83; 53 -> 195; 54 -> 92; 55 -> 71
      56 -> 238; 57 -> 203; 58 -> 178; 59 -> 100; 60 -> 193; 61 -> 41; 62 -> 127; 63 -> 168
      64 -> 177; 65 -> 82; 66 -> 214; 67 -> 233; 68 -> 40; 69 -> 11; 70 -> 117; 71 -> 111
      72 -> 48; 73 -> 163; 74 -> 15; 75 -> 239; 76 -> 65; 77 -> 126; 78 -> 14; 79 -> 200
      80 -> 254; 81 -> 169; 82 -> 118; 83 -> 218; 84 -> 139; 85 -> 151; 86 -> 113; 87 -> 170
      88 -> 131; 89 -> 80; 90 -> 207; 91 -> 60; 92 -> 183; 93 -> 206; 94 -> 22; 95 -> 42
      96 -> 223; 97 -> 147; 98 -> 189; 99 -> 89; 100 -> 35; 101 -> 5; 102 -> 234; 103 -> 153
      104 -> 84; 105 -> 161; 106 -> 104; 107 -> 159; 108 -> 226; 109 -> 120; 110 -> 45; 111 -> 215
      112 -> 140; 113 -> 232; 114 -> 236; 115 -> 188; 116 -> 180; 117 -> 132; 118 -> 252; 119 -> 204
      120 -> 230; 121 -> 202; 122 -> 91; 123 -> 102; 124 -> 209; 125 -> 171; 126 -> 79; 127 -> 130
      128 -> 88; 129 -> 46; 130 -> 187; 131 -> 164; 132 -> 70; 133 -> 136; 134 -> 50; 135 -> 229
      136 -> 160; 137 -> 61; 138 -> 3; 139 -> 23; 140 -> 124; 141 -> 52; 142 -> 146; 143 -> 199
      144 -> 30; 145 -> 198; 146 -> 56; 147 -> 39; 148 -> 13; 149 -> 240; 150 -> 57; 151 -> 156
      152 -> 247; 153 -> 244; 154 -> 133; 155 -> 211; 156 -> 155; 157 -> 1; 158 -> 43; 159 -> 208
      160 -> 135; 161 -> 250; 162 -> 253; 163 -> 19; 164 -> 94; 165 -> 77; 166 -> 251; 167 -> 175
      168 -> 0; 169 -> 33; 170 -> 10; 171 -> 38; 172 -> 58; 173 -> 123; 174 -> 181; 175 -> 27
      176 -> 185; 177 -> 216; 178 -> 96; 179 -> 17; 180 -> 4; 181 -> 64; 182 -> 18; 183 -> 172
      184 -> 8; 185 -> 150; 186 -> 217; 187 -> 47; 188 -> 116; 189 -> 165; 190 -> 122; 191 -> 49
      192 -> 54; 193 -> 9; 194 -> 158; 195 -> 128; 196 -> 173; 197 -> 157; 198 -> 219; 199 -> 196
      200 -> 75; 201 -> 97; 202 -> 129; 203 -> 243; 204 -> 249; 205 -> 190; 206 -> 25; 207 -> 197
      208 -> 166; 209 -> 16; 210 -> 144; 211 -> 184; 212 -> 138; 213 -> 66; 214 -> 227; 215 -> 90
      216 -> 98; 217 -> 210; 218 -> 95; 219 -> 67; 220 -> 108; 221 -> 103; 222 -> 63; 223 -> 62
      224 -> 255; 225 -> 69; 226 -> 176; 227 -> 220; 228 -> 29; 229 -> 36; 230 -> 53; 231 -> 235
      232 -> 72; 233 -> 68; 234 -> 81; 235 -> 205; 236 -> 121; 237 -> 86; 238 -> 76; 239 -> 37
      240 -> 191; 241 -> 125; 242 -> 51; 243 -> 12; 244 -> 148; 245 -> 114; 246 -> 222; 247 -> 149
      248 -> 212; 249 -> 174; 250 -> 28; 251 -> 167; 252 -> 93; 253 -> 6; 254 -> 248
      else -> 34
    }

    /** Decodes an entry of the message table on first use and caches it. */
    private fun decode(selector: Int, seed: Int, salt: Int): String {
      // The index is cut to 16 bits and must land in 0..21, or the table access throws.
      val index = (selector xor salt xor 0xffff8129.toInt()) and 0xffff
      if (decoded[index] == null) {
        val chars = encoded[index]!!.toCharArray()
        val shift = shiftFor(chars[0].code and 0xff)
        val mixed = seed xor salt
        // The even-position key starts at the low byte of seed xor salt minus shift, wrapped into
        // 0..255: a low byte of 10 with a shift of 20 gives -10, then 246.
        var even = (mixed and 0xff) - shift
        if (even < 0) {
          even += 256
        }
        // The odd-position key is derived the same way from the second byte of seed xor salt.
        var odd = ((mixed and 0xffff) ushr 8) - shift
        if (odd < 0) {
          odd += 256
        }
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor even).toChar()
            // Each key is rotated right by three bits within a byte and XORed with the character
            // just decoded, so every output depends on all earlier ones of the same parity; a key
            // of 1 rotates to 32 before the XOR.
            even = (((even ushr 3) or (even shl 5)) xor chars[j].code) and 0xff
          } else {
            chars[j] = (chars[j].code xor odd).toChar()
            odd = (((odd ushr 3) or (odd shl 5)) xor chars[j].code) and 0xff
          }
        }
        decoded[index] = String(chars).intern()
      }
      return decoded[index]!!
    }
  }

  val remoteName = request.remoteName

  val clientId = request.clientId

  /** Lifetime of the whole session. */
  private val lifetime = LifetimeDefinition()

  /**
   * Handed to host on the first accept; its completion starts the decision in onDecision.
   */
  private val stateFuture = CompletableFuture<ConnectionState>()
  /**
   * The one shared decision: the winning wire, or null for none, together with the state; every
   * accept future reads the same pair.
   */
  private val decisionFuture = CompletableFuture<Pair<A?, ConnectionState?>>()
  /**
   * Registered wires in arrival order; the first one is the fallback winner.
   */
  private val wires = ArrayList<A>()
  private val confirmationStarted = AtomicBoolean()

  /** The first authorized wire; when set, it is the one the decision goes to. */
  private var currentWire: A? = null

  init {
    stateFuture.thenAccept { onDecision(it) }
    lifetime.onTermination { onTerminated() }

    // Once a decision exists, observeFlow either ends the session or starts watching the winner;
    // the returned value is not used.
    decisionFuture.handle { r, e ->
      observeFlow(r, e)
    }
  }

  /** Terminate this session; safe to call multiple times. */
  fun close() {
    lifetime.terminate()
  }

  private fun onStateChanged(state: ConnectionState) {
    // toInt keeps only the low 32 bits of the Long, and the result serves only as the salt for
    // this method's debug messages.
    val salt = 35457525656401L.toInt()
    // Late calls are ignored, for example a delayed call after an authorized wire already decided;
    // wires.first() below needs at least one registered wire or it throws.
    if (decisionFuture.isDone) return

    // Without an authorized wire the first registered one gets the decision
    val wire: A = currentWire ?: wires.first()

    // The lambda runs only when debug logging is enabled, so decode is called lazily.
    LOG.debug {
      decode(1724356920 - 28350, 1724356920 - 15231, salt) + wire.i() +
        decode(1724356920 - 28349, -1724356920 + 35230, salt) + remoteName
    }
    // complete takes effect only the first time, so a racing second call cannot replace the
    // winner.
    decisionFuture.complete(wire to state)
  }

  private fun onConnectionState(status: D) {
    // Any status other than H.d or N.d ends the session lifetime, which runs onTerminated and
    // cancels the advise subscription.
    if (status != H.d && status != N.d) {
      lifetime.terminate()
    }
  }

  private fun onDecision(state: ConnectionState?) {
    when (state) {
      // These outcomes apply to every wire, so there is no winner and each accept future receives
      // the state unchanged.
      ConnectionState.USER_DECLINED, ConnectionState.GUEST_LIMIT_REACHED -> {
        decisionFuture.complete(null to state)
      }

      else -> {
        // With an authorized wire already known the decision happens at once; otherwise, after two
        // seconds, onStateChanged falls back to the first registered wire if no authorized one has
        // appeared.
        if (currentWire == null) {
          // Give an authorized wire the chance to arrive before deciding
          delayFuture(Duration.ofSeconds(2L)).thenAccept { onDelayElapsed(state) }
        } else {
          onStateChanged(state!!)
        }
      }
    }
  }

  /**
   * By the time this runs, accept may already have decided, in which case onStateChanged returns
   * early.
   */
  private fun onDelayElapsed(state: ConnectionState?) {
    onStateChanged(state!!)
  }

  /**
   * Start user confirmation exactly once.
   * Guarded by [confirmationStarted] to prevent duplicate prompts.
   */
  private fun requestConfirmation(connectionRequest: ConnectionRequest, wire: A) {
    // Only the first wire's request reaches host; requests carried by later wires are not
    // forwarded.
    if (!confirmationStarted.compareAndSet(false, true)) return
    host.askForConfirmationIfNeeded(remoteName, connectionRequest, wire, stateFuture)
  }

  /**
   * Any null along the chain yields false, so a wire counts as authorized only when both i() calls
   * return values and w() is true.
   */
  private fun isAuthorized(wire: A): Boolean {
    val details = wire.i() ?: return false
    val settings = details.i() ?: return false
    return settings.w()
  }

  /**
   * Register a new wire connection for this session.
   * @param wire              The backend wire handle.
   * @param connectionRequest The connection request from wire auth.
   * @return                  Resolved with the outcome for this wire.
   */
  fun accept(wire: A, connectionRequest: ConnectionRequest): CompletableFuture<z> {
    val salt = 49126330462326L.toInt()
    if (isAuthorized(wire)) {
      // Only the first authorized wire is recorded; later authorized wires are still added to the
      // list but never replace it.
      if (currentWire == null) {
        LOG.debug {
          decode(-494527110 + 21471, 494527110 + 7522, salt) + wire.i() +
            decode(-494527110 + 21470, 494527110 - 23613, salt)
        }
        currentWire = wire
        // If host has already answered and the session is waiting out the delay, this wire decides
        // now; get() does not block because isDone was checked.
        if (stateFuture.isDone) {
          LOG.debug { decode(-494527110 + 21469, -494527110 - 347, salt) + stateFuture.get() }
          onStateChanged(stateFuture.get())
        }
      }
    }
    synchronized(wires) { wires.add(wire) }

    LOG.debug {
      decode(-494527110 + 21467, -494527110 - 1081, salt) + wire.i() +
        decode(-494527110 + 21466, -494527110 + 20687, salt) + remoteName
    }
    requestConfirmation(connectionRequest, wire)

    // Each caller gets its own view of the shared decision, so wires waiting on the same decision
    // can receive different results.
    return decisionFuture.handle { r, e -> resolveResult(wire, r, e) }
  }

  // --- lifecycle ------------------------------------------------------------

  private fun onTerminated() {
    val salt = 30882564879811L.toInt()
    LOG.debug {
      decode(-1750046640 + 19604, 1750046640 - 8063, salt) + remoteName +
        decode(-1750046640 + 19605, -1750046640 + 24963, salt)
    }
    // Lets host react to the end of this session, whether it came from close, an unexpected status
    // or a decision without a winner.
    host.onSessionTerminated(this)
  }

  private fun observeFlow(r: Pair<A?, ConnectionState?>, e: Throwable?): Any {
    // Only the winner is read; the state and the exception are not used here.
    val (winner) = r
    if (winner == null) {
      return lifetime.terminate()
    } else {
      val flow = winner.i() ?: return lifetime.terminate()
      // The subscription is bound to the session lifetime, so it ends when the session terminates.
      return flow.advise(lifetime.lifetime) { onConnectionState(it) }
    }
  }

  private fun resolveResult(wire: A, pair: Pair<A?, ConnectionState?>, e: Throwable?): z {
    val salt = 75620902863827L.toInt()
    val (winner, connectionState) = pair
    LOG.debug {
      decode(586276110 + 9693, -586276110 - 36631, salt) + wire.i() +
        decode(586276110 + 9690, -586276110 - 29719, salt) + winner?.i() +
        decode(586276110 + 9691, -586276110 - 31604, salt) + connectionState
    }

    // With wires W1 and W2 and winner W1, W1 gets the mapped state and W2 gets DECLINED; with no
    // winner, every wire gets the mapped state.
    val accepted = winner === wire || winner == null
    LOG.debug { decode(586276110 + 9696, -586276110 - 35309, salt) + accepted }
    if (!accepted) return z.DECLINED

    // The when has no else branch, so it must cover every ConnectionState; both places that
    // complete decisionFuture supply a non-null state.
    return when (connectionState!!) {
      ConnectionState.USER_DECLINED -> z.USER_DECLINED
      ConnectionState.GUEST_LIMIT_REACHED -> z.GUEST_LIMIT_REACHED
      ConnectionState.ACCEPTED -> z.ACCEPTED
      ConnectionState.PASSWORD_REQUIRED -> z.PASSWORD_REQUIRED
    }
  }
}
