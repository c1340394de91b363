/*
 * Starts a TURN server as a child process on a free loopback port, with long-term credentials, and
 * waits until it answers a Binding Request. It then drives a TurnClient through an allocation, a
 * permission for a peer and a channel bind. The process is stopped and its pid file deleted when
 * the test's lifetime ends.
 */
package com.intellij.platform.split.connection.network.turn

import com.intellij.platform.split.connection.network.DatagramSocketWrapper
import com.intellij.platform.split.connection.network.turn.data.ChannelState
import com.intellij.platform.split.connection.network.turn.message.request.TurnRequestCreator
import com.intellij.platform.split.connection.settings.ConnectionSettings
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.ice4j.Transport
import org.ice4j.TransportAddress
import org.ice4j.message.MessageFactory
import org.ice4j.stack.StunStack
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import java.nio.file.Files

/** Runs against Debian's coturn (`turnserver`), started here on a free loopback port. */
class TurnClientTest {
  private val loopback = InetAddress.getByName("127.0.0.1")
  private val lifetime = LifetimeDefinition()

  @AfterEach
  fun tearDown() = lifetime.terminate()

  private fun startTurnServer(): InetSocketAddress {
    // Binds and closes a socket only to learn a free port, which the server is then told to listen
    // on.
    val port = DatagramSocket(0, loopback).use { it.localPort }
    val pidFile = Files.createTempFile("turnserver", ".pid")
    // Output is merged and discarded so the server never blocks on a full pipe.
    val process = ProcessBuilder(
      "turnserver", "-n", "--no-cli", "--listening-ip=127.0.0.1", "--relay-ip=127.0.0.1", "--listening-port=$port",
      "--lt-cred-mech", "--user=tester:secret", "--realm=test", "--allow-loopback-peers", "--no-tls", "--no-dtls",
      "--stale-nonce=1", "--log-file=stdout", "--pidfile=$pidFile",
    ).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
    // Waits for the process to exit before deleting its pid file, and runs only at tearDown.
    lifetime.onTermination {
      process.destroy()
      process.waitFor()
      Files.deleteIfExists(pidFile)
    }
    val server = InetSocketAddress(loopback, port)
    // The process needs time to start; allocating before it answers would fail.
    awaitBindingAnswer(server)
    return server
  }

  /**
   * Sends a Binding Request and waits up to 100 ms for a reply, for at most 100 tries, about 10
   * seconds in all. It returns at the first reply.
   */
  private fun awaitBindingAnswer(server: InetSocketAddress) = DatagramSocket(0, loopback).use { probe ->
    probe.soTimeout = 100
    val request = TurnRequestCreator.create("probe") { MessageFactory.createBindingRequest() }.encode(StunStack())
    repeat(100) {
      probe.send(DatagramPacket(request, request.size, server))
      try {
        return@use probe.receive(DatagramPacket(ByteArray(1024), 1024))
      }
      catch (_: SocketTimeoutException) {
      }
    }
    // error throws IllegalStateException once every try has timed out.
    error("turnserver does not answer on $server")
  }

  @Test
  fun `the client allocates a relayed address, permits a peer and binds a channel, renewing a stale nonce`() = runBlocking {
    val server = startTurnServer()
    val client = TurnClient(lifetime, DatagramSocketWrapper(DatagramSocket(0, loopback).also { lifetime.onTermination(it::close) }),
                            server, "tester", "secret")

    val started = System.nanoTime()
    val allocation = client.allocate()
    // allocate must take at least the configured TURN delay.
    assertTrue(System.nanoTime() - started >= ConnectionSettings.turnDelay().value().inWholeNanoseconds)
    // The returned allocation is also the one the client now holds as active.
    assertSame(allocation, client.activeAllocationOrNull)
    // --relay-ip puts the relayed address on loopback too.
    assertEquals(loopback, allocation.relayedAddress.address)
    assertTrue(allocation.lifetime.isAlive)

    val peer = TransportAddress(loopback, 40000, Transport.UDP)
    client.createPermission(peer)
    assertTrue(peer in client.peerPermissions)

    // Waiting two seconds outlasts the one-second nonce set by --stale-nonce=1, so the channel
    // bind meets a stale nonce the client must renew.
    delay(2000)
    // 0x4000 is the lowest channel number TURN allows.
    client.channelBind(0x4000.toChar(), peer)
    // getValue throws if no channel was registered under that number.
    val channel = client.socket.peersByChannel.getValue(0x4000.toChar())
    assertEquals(ChannelState.ACTIVE, channel.state.value)
    assertEquals(peer, channel.peerAddress)
  }
}
