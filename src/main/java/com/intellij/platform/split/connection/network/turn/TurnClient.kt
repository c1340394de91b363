/*
 * Talks TURN to one server. Each request is stored by transaction id and sent. The receive
 * callback completes it with the server's answer; otherwise it fails with TurnError after five
 * seconds. allocate must run first: its first Allocate goes out without credentials, and a 401
 * answer sets up the long-term credential session that createPermission, channelBind and
 * refreshAllocation need. An answer of stale nonce is retried once with the new nonce. Each
 * activation replaces the active allocation and ends the old allocation's lifetime.
 */
package com.intellij.platform.split.connection.network.turn

import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.split.connection.network.IDatagramSocketWrapper
import com.intellij.platform.split.connection.network.turn.data.TurnAllocation
import com.intellij.platform.split.connection.network.turn.data.TurnChannel
import com.intellij.platform.split.connection.network.turn.message.request.TurnRequest
import com.intellij.platform.split.connection.network.turn.message.request.TurnRequestCreator
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.launch
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.withTimeoutOrNull
import org.ice4j.StunException
import org.ice4j.TransportAddress
import org.ice4j.attribute.Attribute
import org.ice4j.attribute.ErrorCodeAttribute
import org.ice4j.attribute.LifetimeAttribute
import org.ice4j.attribute.NonceAttribute
import org.ice4j.attribute.RealmAttribute
import org.ice4j.attribute.RequestedTransportAttribute
import org.ice4j.attribute.XorRelayedAddressAttribute
import org.ice4j.message.Message
import org.ice4j.message.MessageFactory
import org.ice4j.message.Request
import org.ice4j.security.LongTermCredential
import org.ice4j.security.LongTermCredentialSession
import org.ice4j.stack.StunStack
import org.ice4j.stack.TransactionID
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/**
 * Client of a TURN server, over the connection's datagram socket and with long-term credentials: allocates a relayed
 * address, permits peers and binds channels to them. Each success response goes to the request's handler.
 */
internal class TurnClient(
  private val lifetime: Lifetime,
  socket: IDatagramSocketWrapper,
  private val server: InetSocketAddress,
  username: String,
  password: String,
) {
  /**
   * Wraps the same datagram wrapper. Requests are sent through it, and getOrPutChannelInfo keeps
   * channel entries in its peersByChannel map.
   */
  val socket: TurnSocket = TurnSocket(socket)
  val isKeepAliveThreadRunning: AtomicBoolean = AtomicBoolean(false)
  /**
   * A concurrent set, so peers can be added and read from several threads.
   */
  val peerPermissions: MutableSet<TransportAddress> = ConcurrentHashMap.newKeySet()

  /**
   * Volatile so every thread reads the newest allocation. Only
   * activateAllocationFromSuccessResponse writes it.
   */
  @Volatile
  var activeAllocationOrNull: TurnAllocation? = null
    private set

  private val stunStack = StunStack()
  private val credential = LongTermCredential(username, password)
  /**
   * Null until an Allocate is answered with 401 Unauthorized. Until then every credentialed
   * request throws TurnError, even after an allocation that needed no credentials.
   */
  private var credentialSession: LongTermCredentialSession? = null
  /**
   * Waiting requests by transaction id. The ids are wrapped in ByteBuffer because ByteBuffer
   * compares by content, while arrays compare by identity.
   */
  private val responses = ConcurrentHashMap<ByteBuffer, CompletableDeferred<Message>>()

  init {
    // Here socket is the constructor parameter, not the TurnSocket property. The callback
    // therefore listens on the raw wrapper, hears only packets from the server, and stays
    // registered for the client's lifetime.
    socket.adviseOnSpecificAddressPackets(lifetime, server) { bytes ->
      val message = try {
        Message.decode(bytes, 0, bytes.size)
      }
      catch (e: StunException) {
        // Packets that do not decode as STUN are dropped here.
        return@adviseOnSpecificAddressPackets
      }
      // An answer whose request is no longer waiting, for example after a timeout removed it, is
      // ignored.
      responses[ByteBuffer.wrap(message.transactionID)]?.complete(message)
    }
  }

  suspend fun allocate(): TurnAllocation {
    TurnClientDelay()
    val allocate = { _: TransactionID -> MessageFactory.createAllocateRequest(RequestedTransportAttribute.UDP, false) }
    val response = send(TurnRequestCreator.create("Allocate", allocate))
    // The first Allocate carries no credentials. A 401 answer supplies the realm and nonce, and a
    // missing REALM or NONCE makes the non-null casts throw.
    if (errorCode(response) == ErrorCodeAttribute.UNAUTHORIZED) {
      val realm = (response.getAttribute(Attribute.REALM) as RealmAttribute).realm
      credentialSession = LongTermCredentialSession(credential, realm).also {
        updateNonce(it, response)
        stunStack.credentialsManager.registerAuthority(it)
      }
      // The retry is signed with the new session, and a stale nonce there is retried once more
      // inside sendWithCredentials.
      AllocateWithAuthTurnRequestHandler(this)(sendWithCredentials("Allocate", allocate).first)
    }
    else {
      // Any other error code makes checkSuccess throw TurnError.
      AllocateTurnRequestHandler(this)(checkSuccess("Allocate", response))
    }
    // Throws IllegalStateException if no allocation is active after the handler ran.
    val allocation = checkNotNull(activeAllocationOrNull)
    // The keep-alive runs within the client's lifetime and receives this allocation's lifetime and
    // a one-minute delay. If it fails, the failure is only logged.
    lifetime.launch(CoroutineExceptionHandler { _, t -> logger.warn("TURN keep-alive ended", t) }) {
      KeepAliveLoop(this@TurnClient, allocation.lifetime, REFRESH_DELAY)(this)
    }
    return allocation
  }

  suspend fun createPermission(peer: TransportAddress) {
    // Whether the nonce was refreshed does not change which handler is used here.
    val (response, _) = sendWithCredentials("CreatePermission") { MessageFactory.createCreatePermissionRequest(peer, it.bytes) }
    CreatePermissionTurnRequestHandler(this, peer)(response)
  }

  suspend fun channelBind(channelNumber: Char, peer: TransportAddress) {
    val (response, withFreshNonce) =
      sendWithCredentials("ChannelBind") { MessageFactory.createChannelBindRequest(channelNumber, peer, it.bytes) }
    // The handler is chosen by whether the answer came only after a retry with a fresh nonce.
    if (withFreshNonce) ChannelBindWithNonceTurnRequestHandler(this, channelNumber, peer)(response)
    else ChannelBindTurnRequestHandler(this, channelNumber, peer)(response)
  }

  suspend fun refreshAllocation() {
    // Asks for 600 seconds again. The new expiry is taken from the answer's LIFETIME, or 600 s if
    // the answer has none.
    val (response, _) = sendWithCredentials("Refresh") { MessageFactory.createRefreshRequest(ALLOCATION_SECONDS) }
    // Nothing is updated when no allocation is active.
    activeAllocationOrNull?.expiresAt = expiryOf(response)
  }

  fun activateAllocationFromSuccessResponse(message: Message) {
    // The cast throws if the success answer has no XOR-RELAYED-ADDRESS.
    val relayed = message.getAttribute(Attribute.XOR_RELAYED_ADDRESS) as XorRelayedAddressAttribute
    // The previous allocation's lifetime is the one its keep-alive loop was given, and it is ended
    // first. The new lifetime is nested in the client's, so ending the client ends it too.
    activeAllocationOrNull?.lifetime?.terminate()
    // Decoding the XOR-relayed address needs the answer's transaction id.
    activeAllocationOrNull = TurnAllocation(relayed.getAddress(message.transactionID), lifetime.createNested(), expiryOf(message))
    logger.info("TURN allocation active at ${activeAllocationOrNull?.relayedAddress}")
  }

  fun updatePeerPermissions(peer: TransportAddress) {
    peerPermissions += peer
  }

  /**
   * Returns the entry already stored under this number, even if its peer differs. A new entry is
   * made only when the number is free.
   */
  fun getOrPutChannelInfo(channelNumber: Char, peerAddress: InetSocketAddress): TurnChannel =
    socket.peersByChannel.getOrPut(channelNumber) { TurnChannel(channelNumber, peerAddress) }

  /** Sends with the credentials; after a stale-nonce answer, once more with the fresh nonce (then `true`). */
  private suspend fun sendWithCredentials(name: String, build: (TransactionID) -> Request): Pair<Message, Boolean> {
    // The session exists only after allocate met a 401.
    val session = credentialSession ?: throw TurnError("$name: no credentials before the allocation")
    // Built by a function, so the retry is a new request that carries the nonce just stored in the
    // session.
    val request = { TurnRequestCreator.create(name, build).also { session.addAttributes(it.request) } }
    val response = send(request())
    // Success has no error code, so it passes here too. Any other error makes checkSuccess throw.
    if (errorCode(response) != ErrorCodeAttribute.STALE_NONCE) return checkSuccess(name, response) to false
    updateNonce(session, response)
    // Only one retry; a second stale nonce reaches checkSuccess and throws.
    return checkSuccess(name, send(request())) to true
  }

  private suspend fun send(request: TurnRequest): Message {
    val key = ByteBuffer.wrap(request.transactionId.bytes)
    val response = CompletableDeferred<Message>()
    // Registered before sending, so an answer that arrives at once still finds its deferred.
    responses[key] = response
    try {
      socket.send(request.encode(stunStack), server)
      // A timeout yields null and turns into TurnError.
      return withTimeoutOrNull(REQUEST_TIMEOUT) { response.await() } ?: throw TurnError("${request.name}: no answer from $server")
    }
    finally {
      // Removed on success, timeout, error or cancellation alike, so the map holds only requests
      // still waiting.
      responses.remove(key)
    }
  }

  private fun checkSuccess(name: String, response: Message): Message {
    if (Message.isSuccessResponseType(response.messageType)) return response
    // The text ends in "null" when the answer has no ERROR-CODE.
    throw TurnError("$name refused: ${(response.getAttribute(Attribute.ERROR_CODE) as? ErrorCodeAttribute)?.reasonPhrase}")
  }

  private fun errorCode(response: Message): Char? =
    (response.getAttribute(Attribute.ERROR_CODE) as? ErrorCodeAttribute)?.errorCode

  private fun updateNonce(session: LongTermCredentialSession, response: Message) {
    // The cast throws when the answer has no NONCE.
    session.setNonce((response.getAttribute(Attribute.NONCE) as NonceAttribute).nonce)
  }

  private fun expiryOf(response: Message): Long {
    // For example, a LIFETIME of 300 gives now plus 300000 ms. Without a LIFETIME it gives now
    // plus 600000 ms, and the Long multiply cannot overflow.
    val seconds = (response.getAttribute(Attribute.LIFETIME) as? LifetimeAttribute)?.lifetime ?: ALLOCATION_SECONDS
    return System.currentTimeMillis() + seconds * 1000L
  }

  companion object {
    val logger: Logger = Logger.getInstance(TurnClient::class.java)

    /**
     * The allocation lifetime requested on refresh, and the fallback when an answer has no
     * LIFETIME.
     */
    private const val ALLOCATION_SECONDS = 600
    private val REQUEST_TIMEOUT = 5.seconds
    /**
     * The delay passed to each allocation's keep-alive loop, well inside the 600-second lifetime.
     */
    private val REFRESH_DELAY = 1.minutes
  }
}
