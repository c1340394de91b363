/*
 * Tracks one guest's connection to a host project session and reports its connect and disconnect
 * both to usage statistics and to a guest handler taken from the join link data. connect stores
 * the session id, connection handle, transport and handler in fields, then starts an IO coroutine
 * that logs the connection and notifies the handler. reportConnectionDuration later reads those
 * same fields, works out the duration and the disconnect reason, and does the matching logging and
 * notification in a child background coroutine. Inside the launched coroutines, each reporting
 * step catches any Throwable and logs it as a warning. Log messages come from a 17-entry table in
 * the companion object that is decoded entry by entry on first use.
 */
package com.intellij.cwm.guest

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.impl.host.HostSessionService
import com.intellij.cwm.connection.JoinLinkDataImpl
import com.intellij.cwm.impl.remote.ClientMonikers
import com.intellij.cwm.impl.remote.GuestHandler
import com.intellij.cwm.plugin.following.FollowMeManager
import com.intellij.cwm.plugin.join.BackendJoinLinkManager
import com.intellij.cwm.plugin.join.withExponentialRetry
import com.intellij.cwm.plugin.permissions.CwmSharedPermissionManager
import com.intellij.cwm.plugin.permissions.toStatisticsData
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.idea.AppMode
import com.intellij.openapi.application.ex.ApplicationManagerEx
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.util.launchChildBackground
import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.impl.ConnectionHandle
import com.intellij.platform.split.connection.impl.UnknownTransport
import com.intellij.platform.split.connection.impl.handles.ConnectionHandleWithTransport
import com.intellij.platform.split.connection.impl.transport.core.TransportConnection
import com.jetbrains.codeWithMe.identity.UserSession
import com.jetbrains.codeWithMe.model.ReflectLookup
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.statistics.CodeWithMeLifecycleUsagesCollector
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.connections.ConnectionManager

import java.lang.reflect.InvocationTargetException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One instance serves one client project session; sessionScope owns every coroutine it launches.
 */
class GuestSessionService(private val clientSession: ClientProjectSession, private val sessionScope: CoroutineScope) : LifetimedService() {
  private var connectionHandle: ConnectionHandle? = null
  var transport: TransportConnection? = null
  private var currentSessionId: String? = null
  private var guestHandler: GuestHandler? = null
  /**
   * Set once at construction by a reflective call; reportConnectionDuration subtracts it from a
   * second such call, so the measured span starts when the service is created, not when connect
   * runs.
   */
  private var startTimeMillis: Long = invokeLong(5726735321937398769L, 112630881865461L)

  fun connect() {
    val connections = HostSessionService.getInstance(clientSession.project).connections()
    val clientEntry = connections.clients().forClient(clientSession.clientId)
    val joinLinkManager = BackendJoinLinkManager.getInstance(clientSession.project)
    currentSessionId = joinLinkManager.currentSessionId
    // The handle may yield a null transport; logGuestConnected later dereferences the field with
    // !!, and the catch there turns the resulting exception into a warning.
    connectionHandle = clientEntry.channel().handle()
    transport = connectionHandle?.transport()
    guestHandler = (joinLinkManager.joinLinkData as? JoinLinkDataImpl)?.sessionInfo()?.guestHandler()
    // Outside source runs and integration tests a missing handler is an error; in those two
    // environments it passes quietly, and both notify paths later return early without calling a
    // handler.
    if (guestHandler == null && !(PluginManagerCore.isRunningFromSources() || ApplicationManagerEx.isInIntegrationTest())) {
      LOG.error(decodeString(1240672266, -1240694442, 11552221341320L.toInt()))
    }
    // Logging and notification run one after the other in the same coroutine, so the handler is
    // notified only after the statistics call has returned or failed.
    sessionScope.launch(Dispatchers.IO) {
      logGuestConnected()
      notifyConnectedWithRetry(connections)
    }
  }

  fun reportConnectionDuration() {
    val connections = HostSessionService.getInstance(clientSession.project).connections()
    // Requires connect to have run first; otherwise the !! throws a NullPointerException on the
    // caller's thread, before any coroutine starts.
    val isUnknownTransport = connectionHandle!!.state().value is UnknownTransport
    // One of two table entries is chosen by whether the handle's current state is an
    // UnknownTransport.
    val disconnectReason = if (isUnknownTransport) decodeString(-590503945, 590496239, 109341867905396L.toInt())
    else decodeString(-590503952, 590483794, 109341867905396L.toInt())
    // Duration, guest count and user are read here, before launching, so a delay in starting the
    // coroutine does not change the reported values.
    val clientConnectionDurationInMillis = invokeLong(1222857534088713328L, 109341867905396L) - startTimeMillis
    val currentGuests = clientSession.project.service<GuestCounter>().guestCount()
    val user = FollowMeManager.getInstance(clientSession.project).getUser(clientSession.clientId)
    val sessionId = currentSessionId
    // A null id means connect did not run or the join link manager had no session; nothing is
    // logged to statistics or sent to the handler.
    if (sessionId == null) {
      LOG.error(decodeString(-590503951, -590499842, 109341867905396L.toInt()))
      return
    }
    sessionScope.launchChildBackground {
      logGuestDisconnected(clientConnectionDurationInMillis, currentGuests, user, sessionId)
      notifyDisconnectedWithRetry(connections, clientConnectionDurationInMillis, disconnectReason)
    }
  }

  private suspend fun notifyDisconnectedWithRetry(connectionManager: ConnectionManager, clientConnectionDurationInMillis: Long, disconnectReason: String) {
    try {
      // Uses the transport stored by connect, whereas the connect path looks the client up again
      // through the connection manager.
      val transport = this.transport ?: run {
        LOG.error(decodeString(-1198208557, -1198223287, 52567302948693L.toInt()))
        return
      }
      // Moniker and subject stay null unless the handle is a ConnectionHandleWithTransport whose
      // identity is a UserSession.
      val userSession = (connectionHandle as? ConnectionHandleWithTransport)?.transportInfo()?.identity() as? UserSession
      val moniker = userSession?.let { ClientMonikers.clientMoniker(it) }
      val subject = userSession?.subject()
      val connection = connectionManager.connectionFor(transport)
      onClientDisconnected(transport.transportType(),
                           connection.anonymizedInstallId(),
                           clientConnectionDurationInMillis,
                           moniker,
                           disconnectReason,
                           subject)
    } catch (e: Throwable) {
      // Also catches whatever escapes onClientDisconnected and its retry wrapper, so no failure
      // leaves the coroutine.
      LOG.warn(decodeString(-1198208558, 1198223501, 52567302948693L.toInt()) + e.message, e)
    }
  }

  private suspend fun notifyConnectedWithRetry(connectionManager: ConnectionManager) {
    try {
      // Re-reads the client's channel handle at call time instead of using the connectionHandle
      // field.
      val clientEntry = connectionManager.clients().forClient(clientSession.clientId)
      val handle = clientEntry.channel().handle()
      val transport = handle.transport() ?: run {
        LOG.error(decodeString(1782020028, 1781989987, 92438799120693L.toInt()))
        return
      }
      val userSession = (handle as? ConnectionHandleWithTransport)?.transportInfo()?.identity() as? UserSession
      val moniker = userSession?.let { ClientMonikers.clientMoniker(it) }
      val subject = userSession?.subject()
      val connection = connectionManager.connectionFor(transport)
      onClientConnected(transport.transportType(),
                        connection.anonymizedInstallId(),
                        moniker,
                        subject)
    } catch (e: Throwable) {
      LOG.warn(decodeString(1782020031, 1782008185, 92438799120693L.toInt()) + e.message, e)
    }
  }

  private fun logGuestConnected() {
    try {
      val currentGuests = ClientSessionsManager.getProjectSessions(clientSession.project, ClientKind.GUEST).size
      val permissionModel = CwmSharedPermissionManager.getInstance(clientSession.project).getClientPermissionModel(clientSession)
      // The !! throws if the join link manager has no session id; the catch below turns that into
      // a warning, and the statistics call is skipped.
      val sessionId = BackendJoinLinkManager.getInstance(clientSession.project).currentSessionId!!
      CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onCwmGuestConnected(sessionId,
                                                                                       clientSession.clientId,
                                                                                       currentGuests,
                                                                                       permissionModel.toStatisticsData(),
                                                                                       transport!!.transportType(),
                                                                                       AppMode.isRemoteDevHost())
    } catch (e: Throwable) {
      LOG.warn(decodeString(450290564, 450284877, 11591666461960L.toInt()) + e.message, e)
    }
  }

  private fun logGuestDisconnected(clientConnectionDurationInMillis: Long, currentGuests: Int, user: RdUserModel, sessionId: String) {
    try {
      // Integer division truncates: 150000 ms gives 150 s, then 2 minutes; anything under 60000 ms
      // reports 0.
      val durationInMinutes = ((clientConnectionDurationInMillis / 1000) / 60).toInt()
      // The client id is rebuilt from the follow-me user model's id, not taken from clientSession.
      val onlineUserId = ClientId(user.userId.clientIdValue)
      CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onCwmGuestDisconnected(sessionId, onlineUserId, currentGuests, durationInMinutes)
    } catch (e: Throwable) {
      LOG.warn(decodeString(1550063043, -1550081934, 62219641133902L.toInt()) + e.message, e)
    }
  }

  /**
   * Reports the connection through [GuestHandler.onClientConnected] with retries.
   * [connectedClientMoniker] and [connectedUserSubject] are null when no user session is known for the connection.
   */
  private suspend fun onClientConnected(transportType: TransportType, clientAnonymizedInstallId: String, connectedClientMoniker: String?, connectedUserSubject: String?) {
    // Returns before the retry wrapper, so a missing handler causes no retries.
    if (guestHandler == null) {
      if (!(PluginManagerCore.isRunningFromSources() || ApplicationManagerEx.isInIntegrationTest()))
        LOG.error(decodeString(-1366951653, -1366955640, 105807886317461L.toInt()))
      return
    }

    // Each attempt repeats the handler call with the same arguments; 2.0 and 3 are passed
    // unchanged to withExponentialRetry.
    withExponentialRetry(2.0, 3) {
      guestHandler!!.onClientConnected(transportTypeName(transportType), clientAnonymizedInstallId, connectedClientMoniker, connectedUserSubject)
    }
  }

  /**
   * Reports the disconnection through [GuestHandler.onClientDisconnected] with retries.
   * [disconnectedClientMoniker] and [disconnectedUserSubject] are null when no user session is known for the connection.
   */
  private suspend fun onClientDisconnected(transportType: TransportType, clientAnonymizedInstallId: String, clientConnectionDurationInMillis: Long, disconnectedClientMoniker: String?, disconnectReason: String, disconnectedUserSubject: String?) {
    if (guestHandler == null) {
      if (!(PluginManagerCore.isRunningFromSources() || ApplicationManagerEx.isInIntegrationTest()))
        LOG.error(decodeString(-2032417260, -2032407617, 49514415409307L.toInt()))
      return
    }

    withExponentialRetry(2.0, 3) {
      guestHandler!!.onClientDisconnected(transportTypeName(transportType), clientConnectionDurationInMillis, disconnectReason, clientAnonymizedInstallId, disconnectedClientMoniker, disconnectedUserSubject)
    }
  }

  companion object {
    /**
     * Seven values cycled by character index in unpackStrings, so character 8 uses entry 1.
     */
    private val STRING_XOR_KEYS = intArrayOf(125, 84, 29, 127, 65, 50, 61)

    /**
     * 256 entries, so any byte-masked value is a valid index.
     */
    private val STRING_SHIFTS = intArrayOf(
      65, 38, 98, 54, 15, 20, 204, 14, 170, 62, 111, 180, 32, 55, 255, 88,
      189, 86, 73, 42, 198, 113, 250, 216, 106, 192, 164, 70, 171, 120, 161, 235,
      155, 195, 160, 152, 5, 226, 74, 109, 13, 145, 163, 254, 34, 110, 217, 18,
      246, 118, 60, 184, 116, 102, 82, 33, 162, 139, 52, 132, 103, 186, 213, 175,
      210, 157, 92, 47, 61, 223, 76, 48, 201, 251, 159, 101, 182, 24, 141, 108,
      207, 140, 151, 57, 174, 215, 107, 53, 27, 188, 39, 77, 212, 93, 156, 206,
      119, 36, 197, 135, 11, 241, 117, 252, 199, 209, 142, 63, 168, 91, 178, 173,
      121, 181, 40, 68, 225, 96, 6, 59, 29, 134, 51, 25, 72, 158, 166, 19,
      187, 125, 177, 202, 136, 154, 87, 253, 149, 67, 35, 64, 105, 2, 234, 238,
      233, 23, 237, 8, 224, 115, 0, 208, 245, 43, 37, 85, 194, 46, 49, 200,
      222, 104, 249, 230, 78, 231, 10, 169, 196, 220, 179, 26, 227, 236, 50, 66,
      221, 97, 17, 112, 79, 128, 172, 100, 41, 69, 214, 240, 28, 123, 147, 203,
      242, 114, 211, 1, 44, 30, 244, 165, 176, 4, 167, 133, 81, 94, 90, 190,
      71, 219, 16, 148, 146, 131, 138, 31, 137, 183, 193, 218, 205, 232, 229, 191,
      122, 153, 247, 21, 124, 150, 248, 143, 99, 127, 80, 243, 185, 3, 56, 89,
      84, 12, 129, 9, 58, 130, 22, 228, 126, 7, 75, 239, 83, 95, 45, 144)

    // Encoded string table, filled from two length-prefixed blobs.
    private val encryptedStrings: Array<String?> = arrayOfNulls<String>(17).also {
      // The count returned by the first call is the start slot for the second, so the second blob
      // fills the slots after the first.
      val count = unpackStrings("", 14, 98, it, 0)
      unpackStrings("", 71, 58, it, count)
    }

    /**
     * Parallel to encryptedStrings by index; a null slot means that entry has not been decoded
     * yet.
     */
    private val decodedStrings = arrayOfNulls<String>(17)

    private val LOG: Logger = Logger.getInstance(
      GuestSessionService::class.java)

    private fun transportTypeName(type: TransportType): String = type.toString()

    /**
     * Invokes a static no-argument method found by key and seed, and casts the result to Long.
     */
    private fun invokeLong(methodKey: Long, seed: Long): Long {
      val arguments = ReflectLookup.noArgs()
      val method = ReflectLookup.method(methodKey, seed)
      try {
        return method.invoke(null, *arguments) as Long
      }
      catch (e: InvocationTargetException) {
        // Unwraps the reflective wrapper so callers see the invoked method's own exception.
        throw e.targetException
      }
    }

    // Each segment is followed by the length of the next one; the first length is given.
    private fun unpackStrings(blob: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
      // Segment i of each blob has every character XORed with key xor STRING_XOR_KEYS[i % 7], and
      // the result is stored in the next slot; the return value is the next free slot.
      var count = start
      var position = 0
      var length = firstLength
      while (true) {
        val chars = blob.substring(position, position + length).toCharArray()
        for (index in chars.indices) {
          chars[index] = (chars[index].code xor (key xor STRING_XOR_KEYS[index % 7])).toChar()
        }
        target[count++] = String(chars).intern()
        position += length
        // Stops only when the position reaches the end exactly or passes it; a length character
        // that points past the end makes substring throw.
        if (position >= blob.length) {
          return count
        }
        // The character right after a segment gives the length of the next segment, and reading
        // resumes one position later.
        length = blob[position].code
        position++
      }
    }

    // Decodes a table entry on first use and caches the result.
    private fun decodeString(id: Int, key: Int, seed: Int): String {
      // Keeps the low 16 bits of id xor seed xor a fixed mask; the result must be below 17 or the
      // array access throws.
      val index = (id xor seed xor 0xffff8e80.toInt()) and 0xffff
      // Cached entries return without touching the encrypted table, so each entry is decoded at
      // most once per class load.
      decodedStrings[index]?.let { return it }
      val chars = encryptedStrings[index]!!.toCharArray()
      // The shift is chosen by the low byte of the first encoded character.
      val shift = STRING_SHIFTS[chars[0].code and 0xff]
      val mixed = key xor seed
      // Subtracting the shift can go negative; adding 256 keeps the key in 0..255, so low byte 10
      // with shift 30 gives -20 and then 236.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      // The odd-position key comes from bits 8 to 15 of key xor seed.
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (position in chars.indices) {
        // Even and odd positions use separate key streams, each advanced only by its own
        // positions.
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          // Rotates the 8-bit key right by 3, then XORs in the character just decoded, so each key
          // depends on the text decoded before it; key 1 becomes 32 before that XOR.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        }
        else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      // Interned and cached so later calls with the same index return this same instance.
      val decoded = String(chars).intern()
      decodedStrings[index] = decoded
      return decoded
    }
  }
}
