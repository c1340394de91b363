/*
 * Routes incoming datagrams by sender address. Each registration ties an address and a handler to
 * a lifetime. The receive thread hands a private copy of each packet to every handler registered
 * for its sender.
 */
package com.intellij.platform.split.connection.network

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.util.lifetime.Lifetime
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/** An [IDatagramSocketWrapper] over a bound [DatagramSocket]: one thread receives until the socket is closed. */
class DatagramSocketWrapper(private val socket: DatagramSocket) : IDatagramSocketWrapper {
  /**
   * Copy-on-write, so the receive thread can iterate while other threads add or remove handlers
   * during registration and lifetime termination.
   */
  private val handlers = CopyOnWriteArrayList<Pair<InetSocketAddress, (ByteArray) -> Unit>>()

  override val localAddress: InetSocketAddress get() = socket.localSocketAddress as InetSocketAddress

  init {
    // Started from init, so packets are read as soon as the wrapper exists. As a daemon thread it
    // does not keep the JVM alive.
    thread(isDaemon = true, name = "datagram-receive-$localAddress") { receive() }
  }

  override fun send(bytes: ByteArray, address: InetSocketAddress) {
    socket.send(DatagramPacket(bytes, bytes.size, address))
  }

  override fun adviseOnSpecificAddressPackets(lifetime: Lifetime, address: InetSocketAddress, handler: (ByteArray) -> Unit) {
    // A lifetime that has already ended gets no registration, so no handler outlives it.
    if (!lifetime.isAlive) return
    val entry = address to handler
    handlers += entry
    // Removes exactly the pair added above.
    lifetime.onTermination { handlers -= entry }
  }

  private fun receive() {
    // One buffer is reused for every packet; 65536 bytes hold any UDP payload.
    val buffer = ByteArray(65536)
    while (!socket.isClosed) {
      val packet = DatagramPacket(buffer, buffer.size)
      try {
        socket.receive(packet)
      }
      catch (e: IOException) {
        // An error caused by closing leaves the loop through the while check without logging. Any
        // other error is logged and receiving goes on.
        if (!socket.isClosed) logger.warn("Receiving on $localAddress failed", e)
        continue
      }
      // Copies only the received bytes, because the next receive overwrites the buffer.
      val bytes = packet.data.copyOfRange(packet.offset, packet.offset + packet.length)
      // Filtering makes a snapshot of the matching handlers. Each handler's exception is caught,
      // so it cannot stop the loop or keep the packet from later handlers.
      handlers.filter { it.first == packet.socketAddress }.forEach { (_, handler) ->
        try {
          handler(bytes)
        }
        catch (t: Throwable) {
          logger.warn("A packet from ${packet.socketAddress} was not handled", t)
        }
      }
    }
  }

  private companion object {
    private val logger = Logger.getInstance(DatagramSocketWrapper::class.java)
  }
}
