/*
 * Keeps one wire entry per ClientId in a concurrent map and removes entries on request, when their
 * protocol lifetime ends, or through two background polling loops. register inserts an entry tied
 * to the connection's protocol lifetime. removeEntry takes the entry out of the map at once, then
 * disconnects its context and runs its onTimeOut callback on the EDT. onDisconnect and
 * recordConnectTime stamp connectTime, which starts the timeout countdown checked by isTimedOut,
 * and markClosed clears it again. Log and error texts are built from a packed string table in the
 * companion, decoded on first use and cached.
 */
package com.intellij.platform.split.connection.registry

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.text.Formats
import com.intellij.platform.split.connection.kinds.ConnectionState
import com.intellij.platform.split.connection.coroutines.ConnectionContext
import com.intellij.platform.split.connection.settings.ConnectionSettings
import com.jetbrains.codeWithMe.model.ReflectLookup
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.threading.coroutines.launch
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.time.delay
import org.jetbrains.annotations.TestOnly
import java.lang.reflect.InvocationTargetException
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext
import kotlin.time.toJavaDuration

private val LOG = logger<WireStorage>()

/**
 * ioEnabled starts the buffer-size cleanup loop, and debugEnabled starts the timeout loop and
 * requires timeout. idleTimeout sets the poll interval of both loops. ttlMillis is the limit
 * cleanupIdle compares with each context's bufferSize. Both loops run on the given lifetime and
 * stop when it terminates.
 */
internal class WireStorage(
  private val lifetime: Lifetime,
  private val ioEnabled: Boolean = true,
  private val debugEnabled: Boolean = false,
  private val timeout: Duration? = null,
  private val idleTimeout: Duration? = null,
  private val ttlMillis: Long? = null,
) {
  // Holds at most one entry per client, because register inserts with putIfAbsent. Entries leave
  // through removeEntry or through the termination action that register installs on the protocol
  // lifetime.
  private val entries = ConcurrentHashMap<ClientId, WireEntry>()

  val size: Int
    get() = entries.size

  // The steps run in order: log the settings, hook termination logging, validate, then start the
  // loops.
  init {
    val salt = 139880964487234L.toInt()
    LOG.debug {
      decrypt(-1825411890 - -30770, -1825411890 - -19911, salt) + ioEnabled +
      decrypt(-1825411890 - -30773, 1825411890 - 14040, salt) + debugEnabled +
      decrypt(-1825411890 - -30772, 1825411890 - 14941, salt) + timeout?.let { Formats.formatDuration(it) } +
      decrypt(-1825411890 - -30775, 1825411890 - 35991, salt) + idleTimeout?.let { Formats.formatDuration(it) } +
      decrypt(-1825411890 - -30774, -1825411890 + 33383, salt) + ttlMillis
    }
    lifetime.onTermination {
      LOG.info(decrypt(1059307740 + 33441, 1059307740 + 16974, 120367517818482L.toInt()))
    }
    if (debugEnabled) {
      // Runs before the launch, so a missing timeout fails construction with IllegalStateException
      // instead of failing later inside the loop.
      requireTimeout()
      lifetime.launch(Dispatchers.IO) { waitForTimeout(lifetime, pollInterval()) }
    }
    if (ioEnabled) {
      lifetime.launch(Dispatchers.IO) { cleanupJob(lifetime, pollInterval()) }
    }
    // Replaces the companion's sharedState with a fresh three-slot array only when
    // ConnectionState's own shared state is null. Otherwise the two-slot default stays.
    if (ConnectionState.sharedState == null) {
      sharedState = arrayOfNulls(3)
    }
  }

  // Throws IllegalStateException when no timeout was configured. isTimedOut calls it only after
  // checking for null, so on that path it cannot fail.
  private fun requireTimeout(): Duration {
    return checkNotNull(timeout) { decrypt(200406030 + 2123, -200406030 - -5574, 51861930500380L.toInt()) }
  }

  // The explicit idleTimeout wins. Otherwise the setting's Kotlin Duration is converted to
  // java.time.Duration.
  private fun pollInterval(): Duration {
    return idleTimeout ?: ConnectionSettings.defaultPollInterval.value().toJavaDuration()
  }

  // An explicit ttlMillis wins, otherwise the value comes from ConnectionSettings.defaultTtl.
  private fun effectiveTtl(): Long {
    return ttlMillis ?: ConnectionSettings.defaultTtl.value()
  }

  fun containsClient(clientId: ClientId): Boolean {
    val salt = 87483918086263L.toInt()
    val exists = entries.containsKey(clientId)
    LOG.info(decrypt(-270790620 - -23833, -270790620 - -3851, salt) + clientId.value +
             decrypt(-270790620 - -23834, 270790620 - 6424, salt) + exists)
    return exists
  }

  // Unlike findEntry, an absent client is an error: it throws IllegalStateException with the
  // client id in the message. disconnect and isExpired depend on this.
  fun requireEntry(clientId: ClientId): WireEntry {
    val salt = 112256858721192L.toInt()
    return checkNotNull(findEntry(clientId)) {
      decrypt(-701486640 - 4841, -701486640 - -15767, salt) + clientId.value +
      decrypt(-701486640 - 4842, 701486640 - 10459, salt)
    }
  }

  // Every lookup is logged at info level, including those made through getOrCreate, findSession,
  // closeIfPresent and onDisconnect.
  fun findEntry(clientId: ClientId): WireEntry? {
    val salt = 30609732816053L.toInt()
    val entry = entries[clientId]
    LOG.info(decrypt(-499114560 - -13368, 499114560 - 13384, salt) + clientId.value +
             decrypt(-499114560 - -13369, -499114560 - 1072, salt) + entry)
    return entry
  }

  // Returns the matching values in map iteration order. The values are never null, so mapNotNull
  // keeps every match.
  fun filterEntries(filter: (client: ClientId, wire: WireEntry) -> Boolean): List<WireEntry> {
    return entries.filter { (clientId, wire) -> filter(clientId, wire) }.mapNotNull { (_, wire) -> wire }
  }

  // Returns null in two cases: no entry for the client, or an entry whose context has no
  // sessionData. Each case logs a different message.
  fun findSession(clientId: ClientId): ConnectionContext? {
    val salt = 138680665709610L.toInt()
    LOG.info(decrypt(466740270 - 58038, -466740270 - -32260, salt) + clientId.value)
    val wire = findEntry(clientId) ?: run {
      LOG.info(decrypt(466740270 - 58035, 466740270 - 46861, salt) + clientId.value +
               decrypt(466740270 - 58036, 466740270 - 54058, salt))
      return null
    }
    return wire.info.context.sessionData?.also {
      LOG.info(decrypt(466740270 - 58034, 466740270 - 47897, salt) + clientId.value)
    } ?: run {
      LOG.info(decrypt(466740270 - 58033, -466740270 + 43334, salt) + wire.info.context.name)
      return null
    }
  }

  inline fun getOrCreate(clientId: ClientId, creator: () -> WireEntry): WireEntry {
    // The lookup and the insert are separate steps. If two callers miss at the same time, both
    // creators run, and the second register throws from its putIfAbsent check.
    return findEntry(clientId) ?: creator().also { register(clientId, it) }
  }

  // A copy of the current values, so later map changes do not affect the returned list.
  fun getEntries(): List<WireEntry> = entries.values.toList()

  // Ties the map entry to the connection's protocol lifetime rather than to the storage lifetime.
  // When the protocol ends, the entry is dropped with no disconnect call and no onTimeOut
  // callback.
  fun register(clientId: ClientId, wireEntry: WireEntry) {
    val salt = 17449174952195L.toInt()
    val contextId = wireEntry.info.context.id
    LOG.info(decrypt(-1277146080 - 22471, -1277146080 - 45529, salt) + contextId +
             decrypt(-1277146080 - 22470, 1277146080 + 38685, salt) + clientId.value +
             decrypt(-1277146080 - 22469, 1277146080 + 40803, salt))
    val connectionLifetime = wireEntry.info.protocol.lifetime
    // bracketIfAlive runs the first block only while the lifetime is alive and runs the second
    // when it terminates. A connection whose lifetime has already ended is never inserted.
    connectionLifetime.bracketIfAlive({
                                        val openSalt = 107457032144379L.toInt()
                                        val previous = entries.putIfAbsent(clientId, wireEntry)
                                        // A second registration for the same client throws and
                                        // leaves the earlier entry in place. The message names
                                        // both the client and the existing context id.
                                        if (previous != null) {
                                          throw IllegalStateException(
                                            decrypt(1245427140 - 56527, -1245427140 + 49692, openSalt) + clientId.value +
                                            decrypt(1245427140 - 56526, 1245296070 + 53036, openSalt) + previous.info.context.id +
                                            decrypt(1245427140 - 56525, 1245427140 - 55901, openSalt))
                                        }
                                      }, {
                                        val closeSalt = 3352864495816L.toInt()
                                        // Removes by key alone, whatever entry is currently stored
                                        // for this client.
                                        entries.remove(clientId)
                                        LOG.info(decrypt(-1504945740 - 21549, -1504945740 - -6739, closeSalt) + clientId.value +
                                                 decrypt(-1504945740 - 21465, 1504945740 - 9536, closeSalt))
                                      })
    LOG.info(decrypt(-1277146080 - 22468, 1277146080 + 45179, salt) + contextId +
             decrypt(-1277146080 - 22467, 1277146080 + 41810, salt) + clientId.value +
             decrypt(-1277146080 - 22466, -1277146080 - 30041, salt))
  }

  // Throws through requireEntry when the client is unknown. closeIfPresent is the variant that
  // tolerates a missing entry.
  fun disconnect(id: ClientId) {
    LOG.info(decrypt(1402580070 + 44387, 1402580070 + 22763, 83053185221781L.toInt()) + id.value)
    removeEntry(requireEntry(id))
  }

  // Removal from the map is synchronous. The disconnect and callback run later on the EDT with
  // ModalityState.any(), so they are not held back by a modal dialog. They run on the storage
  // lifetime, so they are skipped once that lifetime has ended.
  private fun removeEntry(entry: WireEntry) {
    val salt = 38006985220912L.toInt()
    val wireInfo = entry.info
    val removed = entries.remove(wireInfo.context.clientId)
    LOG.info(decrypt(819580710 + 44845, -819580710 - 13909, salt) + wireInfo.context.id +
             decrypt(819580710 + 44844, 819580710 + 16429, salt) + entry.info.context.clientId.value)
    lifetime.launch(Dispatchers.EDT + ModalityState.any().asContextElement()) {
      wireInfo.context.disconnect()
      // onTimeOut runs only if this call actually removed the entry. A repeated removal still
      // launches disconnect again, but the callback is not repeated.
      removed?.onTimeOut?.invoke()
    }
  }

  fun closeIfPresent(clientId: ClientId) {
    val salt = 29181552536365L.toInt()
    LOG.info(decrypt(1544791020 - 60831, -1544791020 + 57125, salt) + clientId.value)
    val entry = findEntry(clientId)
    LOG.info(decrypt(1544791020 - 60810, 1544791020 - 56330, salt) + clientId.value +
             decrypt(1544791020 - 60834, 1544791020 - 43529, salt) + (entry != null))

    entry?.also {
      removeEntry(entry)
    }
  }

  // Stamps connectTime on an existing entry, which starts the countdown that isTimedOut checks. An
  // unknown client is logged and ignored.
  fun onDisconnect(id: ClientId) {
    val salt = 40314817489672L.toInt()
    LOG.info(decrypt(-2040497760 - 17202, -2040497760 - -1157, salt) + id.value +
             decrypt(-2040497760 - 17203, 2040497760 + 24084, salt))
    val wireEntry = findEntry(id) ?: run {
      LOG.info(decrypt(-2040497760 - 17241, -2040497760 - 12761, salt) + id.value +
               decrypt(-2040497760 - 17204, 2040497760 + 8433, salt))
      return
    }
    recordConnectTime(wireEntry)
  }

  // The result is treated as epoch milliseconds: it is formatted through Instant.ofEpochMilli and
  // logged both formatted and raw, then stored as connectTime. It overwrites any earlier stamp,
  // which restarts the countdown.
  fun recordConnectTime(wireEntry: WireEntry) {
    val key = 34928587100443L
    val salt = key.toInt()
    // The current time comes from a reflectively resolved static method.
    val args = ReflectLookup.noArgs()
    val method = ReflectLookup.method(-3416249952933751777L, key)
    val now = try {
      method.invoke(null, *args) as Long
    }
    catch (e: InvocationTargetException) {
      // Unwraps the reflective wrapper so the caller sees the exception the target method threw.
      throw e.targetException
    }
    LOG.info(decrypt(1913097720 - 49543, 1913097720 - 62216, salt) + wireEntry.info.context.id +
             decrypt(1913097720 - 49542, 1913097720 - 47979, salt) +
             timestampFormat.withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(now)) +
             decrypt(1913097720 - 49541, 1913097720 - 37728, salt) + now)
    wireEntry.connectTime = now
  }

  // Removes the entry only if isTimedOut reports it expired. Otherwise it logs at debug level and
  // keeps the entry.
  private fun expireEntry(wireEntry: WireEntry) {
    val salt = 80734836045639L.toInt()
    val contextName = wireEntry.info.context.id
    LOG.debug {
      decrypt(-1959234360 + 46432, -1959234360 + 46300, salt) + contextName +
      decrypt(-1959234360 + 46433, -1959234360 + 64230, salt)
    }
    if (!isTimedOut(wireEntry)) {
      LOG.debug {
        decrypt(-1959234360 + 46434, -1959234360 + 45499, salt) + contextName +
        decrypt(-1959234360 + 46435, -1959234360 + 41324, salt)
      }
      return
    }

    LOG.info(decrypt(-1959234360 + 46434, -1959234360 + 45499, salt) + contextName +
             decrypt(-1959234360 + 46444, -1959234360 + 40184, salt) + Formats.formatDuration(requireTimeout()) +
             decrypt(-1959234360 + 46445, 1959234360 - 60173, salt))
    removeEntry(wireEntry)
  }

  // Only entries with a connectTime are considered. One is removed when its context bufferSize
  // exceeds effectiveTtl. With a limit of 104857600, a buffer of 104857600 stays and 104857601 is
  // removed.
  private fun cleanupIdle(wireEntry: WireEntry) {
    val salt = 118156982061389L.toInt()
    val contextName = wireEntry.info.context.id
    LOG.debug {
      decrypt(-1863160050 - 56046, -1863160050 - 54917, salt) + contextName +
      decrypt(-1863160050 - 56018, 1863160050 + 38998, salt)
    }
    if (wireEntry.connectTime == null) {
      LOG.debug {
        decrypt(-1863160050 - 56046, -1863160050 - 54917, salt) + contextName +
        decrypt(-1863160050 - 56017, 1863160050 + 29558, salt)
      }
      return
    }
    val bufferSize = wireEntry.info.context.bufferSize
    if (bufferSize <= effectiveTtl()) {
      LOG.debug {
        decrypt(-1863160050 - 56046, -1863160050 - 54917, salt) + contextName +
        decrypt(-1863160050 - 56020, 1863160050 + 60097, salt) + formatBytes(bufferSize) +
        decrypt(-1863160050 - 56019, -1863160050 - 34715, salt) + formatBytes(effectiveTtl())
      }
      return
    }
    LOG.info(decrypt(-1863160050 - 56046, -1863160050 - 54917, salt) + contextName +
             decrypt(-1863160050 - 56022, -1863160050 - 47018, salt) + formatBytes(bufferSize) +
             decrypt(-1863160050 - 56021, 1863160050 + 41693, salt) + formatBytes(effectiveTtl()))
    removeEntry(wireEntry)
  }

  fun expireStaleEntries() {
    val salt = 79566725426285L.toInt()
    LOG.debug { decrypt(-1838649960 - 48258, 1838649960 + 56614, salt) + entries.size }
    // Removing entries while iterating is allowed here, because ConcurrentHashMap iterators are
    // weakly consistent and never throw ConcurrentModificationException.
    entries.values.forEach { expireEntry(it) }
  }

  private fun closeIdleEntries() {
    val salt = 21182624463065L.toInt()
    LOG.debug { decrypt(-154269390 - -23662, -154269390 - -12663, salt) + entries.size }
    entries.values.forEach { cleanupIdle(it) }
  }

  // Does nothing when the client has no entry.
  fun ensureCleanup(clientId: ClientId) {
    val wire = findEntry(clientId) ?: return
    markClosed(wire)
  }

  // Clearing connectTime exempts the entry from both timeout expiry and buffer cleanup until it is
  // stamped again.
  fun markClosed(wireEntry: WireEntry) {
    val salt = 25844850753739L.toInt()
    LOG.info(decrypt(2032502490 + 38604, 2032502490 + 35381, salt) + wireEntry.info.context.id +
             decrypt(2032502490 + 38617, 2032502490 + 38862, salt))
    wireEntry.connectTime = null
  }

  @TestOnly
  fun isConnectedForTest(clientId: ClientId): Boolean {
    // Throws through requireEntry when the client has no entry.
    return isExpired(clientId)
  }

  private fun isExpired(id: ClientId): Boolean {
    return isTimedOut(requireEntry(id))
  }

  // With no timeout, or no connectTime stamp, the entry never expires. For example, connectTime
  // 1000000 with a 30 s timeout gives timeoutTime 1030000. If now is 1010000, the entry is not
  // expired and the log shows 20 seconds remaining.
  private fun isTimedOut(wireEntry: WireEntry): Boolean {
    val key = 105678184454987L
    val salt = key.toInt()
    val contextName = wireEntry.info.context.id
    LOG.debug {
      decrypt(514187610 - 56116, 514187610 - 54987, salt) + contextName +
      decrypt(514187610 - 56102, -514187610 + 33501, salt)
    }
    if (timeout == null) {
      LOG.debug {
        decrypt(514187610 - 56116, 514187610 - 54987, salt) + contextName +
        decrypt(514187610 - 56101, -514187610 + 49509, salt)
      }
      return false
    }
    val connectTime = wireEntry.connectTime ?: run {
      LOG.info(decrypt(514187610 - 56116, 514187610 - 54987, salt) + contextName +
               decrypt(514187610 - 56100, -514187610 - -24933, salt))
      return false
    }
    val timeoutTime = connectTime + requireTimeout().toMillis()
    // The current time comes from a reflectively resolved static method.
    val args = ReflectLookup.noArgs()
    val method = ReflectLookup.method(1929639737058106959L, key)
    val now = try {
      method.invoke(null, *args) as Long
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
    // The deadline is inclusive: now equal to timeoutTime already counts as timed out.
    if (now >= timeoutTime) {
      LOG.info(decrypt(514187610 - 56116, 514187610 - 54987, salt) + contextName +
               decrypt(514187610 - 56080, 514187610 - 45057, salt) + wireEntry)
      return true
    }
    // Integer division truncates, so 20999 ms left logs as 20 seconds and 0 minutes.
    val remaining = (timeoutTime - now) / 1000
    LOG.debug {
      decrypt(514187610 - 56116, 514187610 - 54987, salt) + contextName +
      decrypt(514187610 - 56099, 514187610 - 25735, salt) + remaining +
      decrypt(514187610 - 56082, -514187610 + 35438, salt) + (remaining / 60) +
      decrypt(514187610 - 56081, 514187610 - 40997, salt)
    }
    return false
  }

  private suspend fun waitForTimeout(
    lifetime: Lifetime,
    delay: Duration = pollInterval(),
  ) {
    // Runs expireStaleEntries once per poll interval, starting immediately.
    waitForIdle(lifetime, delay, decrypt(-706598370 - 20898, -706598370 - 18828, 13287922189692L.toInt())) {
      expireStaleEntries()
    }
  }

  private suspend fun cleanupJob(
    lifetime: Lifetime,
    delay: Duration = pollInterval(),
  ) {
    // Runs closeIdleEntries once per poll interval, starting immediately.
    waitForIdle(lifetime, delay, decrypt(806342640 + 63707, 806473710 - 60810, 18542180226508L.toInt())) {
      closeIdleEntries()
    }
  }

  // Runs the action first and then waits, until the lifetime terminates or the coroutine is
  // cancelled. CancellationException is rethrown so cancellation ends the loop. Any other
  // throwable is logged as an error and the loop continues, so one failing pass does not stop
  // later passes.
  private suspend fun waitForIdle(
    lifetime: Lifetime,
    delay: Duration,
    moniker: String,
    action: () -> Unit,
  ) {
    val salt = 16031770457205L.toInt()
    LOG.info(decrypt(-1342418940 - 42641, -1342418940 - 23441, salt) + moniker +
             decrypt(-1342418940 - 42644, 1342418940 + 35654, salt) + delay)
    while (lifetime.isAlive && coroutineContext.isActive) {
      try {
        action()
      }
      catch (e: CancellationException) {
        throw e
      }
      catch (e: Throwable) {
        LOG.error(decrypt(-1342418940 - 42643, -1342418940 - 52941, salt) + moniker +
                  decrypt(-1342418940 - 42630, 1342418940 + 49295, salt) + e.message, e)
      }
      delay(delay)
    }
  }

  private fun toMegabytes(bytes: Long): Long {
    // Integer division, so 1572864 bytes becomes 1 and anything under 1048576 becomes 0.
    return bytes / 1024L / 1024L
  }

  // Produces the raw byte count followed by the whole-megabyte value, with the joining texts taken
  // from the string table.
  private fun formatBytes(bytesSize: Long): String {
    val salt = 21056202978561L.toInt()
    val mb = toMegabytes(bytesSize)
    return bytesSize.toString() + decrypt(-2021623680 - 53368, 2021623680 + 44849, salt) + mb +
           decrypt(-2021623680 - 53367, 2021623680 + 57567, salt)
  }

  companion object {
    @JvmStatic
    var sharedState: Array<ConnectionState?>? = arrayOfNulls(2)

    // Per-position keys applied while unpacking the string table.
    private val charKeys = intArrayOf(109, 23, 22, 90, 108, 117, 127)

    // Substitution table indexed by the first character of a packed string.
    private val substitution = intArrayOf(
      191, 253, 143, 26, 44, 85, 246, 0, 76, 69, 54, 172, 222, 123, 111, 45,
      192, 129, 47, 83, 230, 115, 125, 121, 216, 48, 2, 126, 252, 232, 141, 16,
      64, 144, 79, 36, 120, 245, 7, 75, 22, 142, 35, 184, 161, 38, 110, 226,
      62, 223, 203, 41, 52, 19, 149, 51, 237, 247, 93, 97, 195, 159, 207, 150,
      96, 71, 132, 133, 78, 92, 239, 57, 87, 175, 101, 154, 212, 173, 214, 103,
      190, 193, 151, 236, 88, 114, 94, 53, 56, 229, 211, 206, 137, 63, 234, 146,
      167, 119, 21, 181, 233, 18, 109, 174, 82, 13, 86, 231, 102, 251, 29, 15,
      28, 205, 180, 255, 162, 5, 170, 244, 104, 209, 118, 74, 176, 177, 240, 169,
      134, 70, 33, 235, 147, 189, 46, 42, 145, 221, 43, 127, 31, 208, 14, 219,
      160, 130, 67, 228, 84, 50, 4, 73, 25, 185, 201, 202, 238, 140, 12, 116,
      58, 117, 194, 81, 248, 218, 250, 153, 17, 90, 224, 89, 61, 106, 108, 99,
      24, 183, 188, 11, 152, 227, 113, 34, 105, 241, 249, 98, 128, 166, 139, 100,
      158, 220, 196, 32, 135, 225, 215, 95, 80, 77, 182, 168, 6, 49, 164, 37,
      23, 107, 59, 242, 217, 55, 163, 40, 60, 65, 3, 122, 178, 10, 27, 148,
      1, 213, 72, 20, 157, 171, 155, 112, 179, 243, 254, 8, 91, 131, 156, 30,
      68, 124, 165, 66, 200, 198, 138, 39, 136, 186, 187, 204, 199, 210, 197, 9,
    )

    /**
     * Declaration order matters: unpackStrings reads charKeys, so charKeys must be initialized
     * first. timestampFormat calls decrypt, so it comes after both tables.
     */
    private val encodedStrings: Array<String?> = unpackStrings()

    /**
     * Has the same 82 slots as the packed table. A decoded index outside this range throws.
     */
    private val decodedStrings = arrayOfNulls<String>(82)

    private val timestampFormat: DateTimeFormatter =
      DateTimeFormatter.ofPattern(decrypt(-708957630 - 28573, -708957630 - 27011, 135187681617847L.toInt()))

    // Splits the packed blobs into length-prefixed chunks; each chunk's length is the char before it.
    private fun unpackStrings(): Array<String?> {
      // One table is filled across both blobs, so count continues from the first blob into the
      // second. Each blob has its own first chunk length and its own key.
      val table = arrayOfNulls<String>(82)
      var count = 0
      for ((blob, firstLength, key) in listOf(Triple("", 8, 91), Triple("", 26, 56))) {
        var start = 0
        var length = firstLength
        while (true) {
          val chars = blob.substring(start, start + length).toCharArray()
          for (i in chars.indices) {
            // The key for each character combines the blob key with charKeys, cycling every seven
            // positions.
            chars[i] = (chars[i].code xor (key xor charKeys[i % 7])).toChar()
          }
          table[count++] = String(chars).intern()
          start += length
          if (start >= blob.length) break
          // After each chunk, the next character gives the length of the following chunk and is
          // skipped. The blob ends when start reaches its length.
          length = blob[start].code
          start++
        }
      }
      return table
    }

    // Decodes a table entry on first use and caches the result.
    private fun decrypt(id: Int, seed: Int, salt: Int): String {
      // Only the low 16 bits of the mix are kept, and the result must fall inside the 82-slot
      // table.
      val index = (id xor salt xor 0x1d43) and 0xffff
      // Not synchronized. Concurrent first uses may each decode the entry and store the same
      // interned string.
      decodedStrings[index]?.let { return it }
      val chars = encodedStrings[index]!!.toCharArray()
      // The low byte of the first encoded character selects a value from the substitution table,
      // which offsets both keys.
      val shift = substitution[chars[0].code and 0xff]
      val mixed = seed xor salt
      // Even positions use the low byte of seed xor salt and odd positions use the second byte,
      // each minus the shift and wrapped into 0..255. For example, a byte of 10 with shift 20
      // gives 246.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // Rotates the 8-bit key right by three bits and mixes in the character just decoded.
          // Each key therefore depends on the earlier characters at the same parity, so an entry
          // has to be decoded from its start.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[index] = decoded
      return decoded
    }
  }
}
