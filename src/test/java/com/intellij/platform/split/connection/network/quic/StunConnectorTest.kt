/*
 * Runs a STUN server on a loopback UDP socket in a daemon thread. It checks that the connector
 * learns the client socket's own address from the answer, in both the MAPPED-ADDRESS and the
 * XOR-MAPPED-ADDRESS form. It also checks that the connector gives null once the timeout passes
 * with no answer. Every socket closes when the test's lifetime ends.
 */
package com.intellij.platform.split.connection.network.quic

import com.intellij.platform.split.connection.network.DatagramSocketWrapper
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.runBlocking
import org.ice4j.Transport
import org.ice4j.TransportAddress
import org.ice4j.message.Message
import org.ice4j.message.MessageFactory
import org.ice4j.message.Request
import org.ice4j.stack.StunStack
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.time.Duration
import kotlin.concurrent.thread

class StunConnectorTest {
  /**
   * JUnit Jupiter makes a new instance per test method by default, so each test gets its own
   * lifetime, which tearDown terminates.
   */
  private val lifetime = LifetimeDefinition()

  @AfterEach
  fun tearDown() = lifetime.terminate()

  /**
   * Port 0 lets the system pick a free port. Closing the socket on termination also makes the
   * server thread's blocked receive throw.
   */
  private fun udpSocket() = DatagramSocket(0, InetAddress.getByName("127.0.0.1")).also { lifetime.onTermination(it::close) }

  /** A loopback STUN server that answers each Binding Request with the sender's address, or never answers. */
  private fun stunServer(answer: Boolean, xorMapped: Boolean = true): StunTurnUrl {
    val server = udpSocket()
    val stack = StunStack()
    thread(isDaemon = true) {
      val buffer = ByteArray(2048)
      while (true) {
        val packet = DatagramPacket(buffer, buffer.size)
        try {
          server.receive(packet)
        }
        catch (e: IOException) {
          // The IOException from the closed socket is how the server thread stops.
          return@thread
        }
        // The request is still read but never answered, so the client can only time out.
        if (!answer) continue
        val request = Message.decode(packet.data, 0, packet.length) as Request
        val sender = TransportAddress(packet.address, packet.port, Transport.UDP)
        // The second form puts the sender in the older MAPPED-ADDRESS attribute, with the sender
        // also filling the other address arguments.
        val response = if (xorMapped) MessageFactory.createBindingResponse(request, sender)
        else MessageFactory.create3489BindingResponse(sender, sender, sender)
        // The client matches a response to its request by transaction id, so the response copies
        // it.
        response.setTransactionID(request.transactionID)
        val bytes = response.encode(stack)
        server.send(DatagramPacket(bytes, bytes.size, packet.socketAddress))
      }
    }
    return StunTurnUrl(StunTurnUrl.Protocol.STUN, "127.0.0.1", server.localPort)
  }

  @Test
  fun `the address a STUN server sees is the socket's own, as MAPPED-ADDRESS or XOR-MAPPED-ADDRESS`() = runBlocking {
    for (xorMapped in listOf(false, true)) {
      val server = stunServer(answer = true, xorMapped = xorMapped)
      val socket = DatagramSocketWrapper(udpSocket())
      // On loopback nothing rewrites the address, so the server sees exactly the socket's bound
      // address.
      assertEquals(socket.localAddress, StunConnector.getStunnedAddress(lifetime, listOf(server), socket))
    }
  }

  @Test
  fun `a server that never answers gives no address once the timeout passes`() = runBlocking {
    val socket = DatagramSocketWrapper(udpSocket())
    val started = System.nanoTime()
    assertNull(StunConnector.getStunnedAddress(lifetime, listOf(stunServer(answer = false)), socket, Duration.ofMillis(500)))
    // 500 ms in nanoseconds: the call must not give up before its timeout.
    assertTrue(System.nanoTime() - started >= 500_000_000)
  }
}
