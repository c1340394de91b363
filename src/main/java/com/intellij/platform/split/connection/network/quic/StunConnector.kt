/*
 * Finds the public address a datagram socket is seen from, using STUN servers. For each server, a
 * daemon thread resolves the host and registers a handler for packets from that host on the shared
 * socket wrapper. The thread then resends one encoded Binding request every pingDelay until the
 * lifetime ends or the thread is interrupted. Decoded responses complete a per-server future with
 * the mapped address. getStunnedAddress runs this for every server under a nested lifetime,
 * returns the first address within its timeout or null, and then ends that lifetime.
 */
package com.intellij.platform.split.connection.network.quic

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.util.text.Formats
import com.intellij.platform.split.connection.network.IDatagramSocketWrapper
import com.intellij.platform.split.connection.network.turn.attribute.TurnAttributeCollector
import com.intellij.platform.split.connection.network.turn.message.request.TurnRequestCreator
import com.jetbrains.rd.platform.codeWithMe.util.ThreadUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.future.await
import kotlinx.coroutines.time.withTimeout
import org.ice4j.StunException
import org.ice4j.attribute.Attribute
import org.ice4j.attribute.AttributeFactory
import org.ice4j.attribute.MappedAddressAttribute
import org.ice4j.message.Message
import org.ice4j.message.MessageFactory
import org.ice4j.message.Request
import org.ice4j.stack.StunStack
import org.ice4j.stack.TransactionID
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CompletableFuture
import kotlin.concurrent.thread

object StunConnector {
  private val logger = Logger.getInstance(StunConnector::class.java)

  // STUN client implementation by ice4j library.
  private val stunStack = StunStack()

  /**
   * Connects to the specified STUN server and sends pings to it, while using a given [IDatagramSocketWrapper].
   *
   * @param socket The [IDatagramSocketWrapper] to be used for the connection.
   * @param pingDelay The delay between pings. Default is 1 second.
   * @return a [CompletableFuture] that completes with the mapped address reported by the STUN server.
   */
  fun maintainStunServerConnection(
    lifetime: Lifetime,
    socket: IDatagramSocketWrapper,
    stunTurnUrl: StunTurnUrl,
    pingDelay: Duration = Duration.ofSeconds(1),
  ): CompletableFuture<InetSocketAddress> {
    val stunServerAddressFuture = CompletableFuture<InetSocketAddress>()

    val threadName = "stun-server-connection-ping-thread-${socket.localAddress}"
    // The thread starts at once. It keeps pinging after the future has completed, so pings
    // continue for as long as the given lifetime is alive.
    val stunServerPingThread = thread(start = true, isDaemon = true, name = threadName) {
      try {
        logger.info("Start STUN server ping thread for $stunTurnUrl")

        val stunServerAddress = InetSocketAddress(InetAddress.getByName(stunTurnUrl.host), stunTurnUrl.portNotNull)

        // DNS resolution can block, so the lifetime may have ended meanwhile. Returning here
        // avoids registering a handler or sending anything on a dead lifetime.
        if (lifetime.isNotAlive) {
          logger.debug("$threadName: handling STUN connection is cancelled.")
          return@thread
        }

        // The handler is registered before the first send so an early response is not missed.
        // complete() only takes the first address, and later responses leave the future unchanged.
        addStunPacketsHandler(lifetime, socket, stunTurnUrl) { mappedAddress ->
          stunServerAddressFuture.complete(mappedAddress)
        }

        val bindingRequest =
          TurnRequestCreator.create("create STUN request") { transactionId: TransactionID ->
            val request: Request = MessageFactory.createBindingRequest()
            val changeRequestAttribute = AttributeFactory.createChangeRequestAttribute()
            request.putAttribute(changeRequestAttribute)
            request
          }

        // The request is encoded once and the same bytes are resent on every loop pass, so every
        // ping carries the same transaction ID.
        val pingPacket = bindingRequest.encode(stunStack)

        // Thread.interrupted() clears the flag it reads. An interrupt during sleep instead throws
        // InterruptedException, which is caught below and ends the thread quietly.
        while (lifetime.isAlive && !Thread.interrupted()) {
          if (logger.isTraceEnabled) {
            logger.trace("Send early BindRequest['${stunTurnUrl.protocol.name}'] from ${socket.localAddress} to $stunServerAddress")
          }
          try {
            socket.send(pingPacket, stunServerAddress)
          } catch (e: Throwable) {
            logger.debug("Early BindRequest['${stunTurnUrl.protocol.name}'] from ${socket.localAddress} to $stunServerAddress was not sent: ${e.message}", e)
          }
          Thread.sleep(pingDelay.toMillis())
        }
      }
      catch (e: InterruptedException) {
        if(logger.isTraceEnabled) {
          logger.trace("$threadName: waiting for STUN connection is interrupted.")
        }
      }
      catch (t: Throwable) {
        logger.error("$threadName: handling STUN connection is failed with an error: ${t.message}", t)
      }
    }

    // Besides this join, the loop checks the lifetime itself, so it stops within about one
    // pingDelay of termination.
    lifetime.onTermination {
      ThreadUtil.gracefullyJoinThread(stunServerPingThread)
    }

    // Only the packet handler completes this future. If resolution fails or the lifetime ends
    // first, it stays pending, so callers need their own timeout, as getStunnedAddress has.
    return stunServerAddressFuture
  }

  suspend fun getStunnedAddress(lifetime: Lifetime, servers: List<StunTurnUrl>, socket: IDatagramSocketWrapper, timeout: Duration = Duration.ofSeconds(4)): InetSocketAddress? {
    val started = System.currentTimeMillis()
    // Every server connection is tied to this nested lifetime, so all of them stop when this call
    // returns and also when the parent lifetime ends.
    val lifetimeDefinition = lifetime.createNested()

    try {
      // Completes with the first mapped address, or with null once all server connections have finished with an error.
      val future = CompletableFuture<InetSocketAddress>()

      val all = servers.map { server ->
        logger.debug { "Possible stun server address: $server" }
        // The first server to answer wins, because complete() on the shared future ignores later
        // addresses.
        maintainStunServerConnection(lifetimeDefinition.lifetime, socket, server).whenComplete { address, throwable ->
          logger.trace { "Stun server address: $address" }

          if (throwable != null) {
            logger.error("Stun server response is null or errored. Stun server address: $server", throwable)
            return@whenComplete
          }

          val endTime = System.currentTimeMillis()
          logger.info("Stun server ($server) selected for IJ backend using address $address in ${endTime - started}ms")

          future.complete(address)
        }
      }.toTypedArray()

      // allOf finishes only after every per-server future is done, and exceptionally if any of
      // them failed. complete(null) is then a no-op if an address already arrived. With an empty
      // server list, allOf completes normally at once, so the result falls to the timeout.
      CompletableFuture.allOf(
        *all
      ).whenComplete { _, throwable ->
        if (throwable != null) {
          future.complete(null)
        }
      }

      return try {
        // With the default 4 seconds, no answer by then gives null instead of an exception.
        withTimeout(timeout) { future.await() }
      }
      catch (e: TimeoutCancellationException) {
        logger.info("Didn't receive response from stun servers for ${Formats.formatDuration(timeout)}")
        null
      }.also {
        if (it == null) {
          logger.info("Didn't receive response from any of stun servers: $servers")
        }
      }
    }
    finally {
      // Termination runs even on success, so the pings and packet handlers stop as soon as an
      // address has been returned.
      lifetimeDefinition.terminate()
    }
  }

  private fun addStunPacketsHandler(lifetime: Lifetime, socketWrapper: IDatagramSocketWrapper, stunTurnUrl: StunTurnUrl, handler: (InetSocketAddress) -> Unit) {
    var loggedMappedAddress = false
    // The host is resolved again here. Only packets from exactly this address and port reach the
    // handler.
    socketWrapper.adviseOnSpecificAddressPackets(lifetime, InetSocketAddress(InetAddress.getByName(stunTurnUrl.host),
                                                                             stunTurnUrl.portNotNull)) { packetBytes ->

      val message = try {
        // Packets that cannot be decoded are logged and dropped without calling the handler.
        Message.decode(packetBytes, 0, packetBytes.size)
      }
      catch (e: StunException) {
        logger.warn("Cannot decode the STUN packet", e)
        return@adviseOnSpecificAddressPackets
      }
      val mappedAddressAttribute = message.getAttribute(Attribute.MAPPED_ADDRESS) as? MappedAddressAttribute

      // If there is no MAPPED-ADDRESS attribute, the address is taken from
      // TurnAttributeCollector.getMappedAddress instead.
      val mappedAddress = mappedAddressAttribute?.address ?: TurnAttributeCollector.getMappedAddress(message)

      val address = InetSocketAddress(mappedAddress.address, mappedAddress.port)
      // The first mapped address is logged at info level, later ones only at trace level.
      if (loggedMappedAddress) {
        logger.trace { "STUN response for ['${stunTurnUrl.protocol.name}'] received, mapped address is $address" }
      }
      else {
        logger.info("STUN response for ['${stunTurnUrl.protocol.name}'] received, mapped address is $address")
        loggedMappedAddress = true
      }

      // This is called for every decoded response, not only the first one.
      handler.invoke(address)
    }
  }

}
