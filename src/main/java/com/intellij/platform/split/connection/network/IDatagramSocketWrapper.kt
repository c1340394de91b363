package com.intellij.platform.split.connection.network

import com.jetbrains.rd.util.lifetime.Lifetime
import java.net.InetSocketAddress

/** The UDP socket a connection uses, shared by the parts that talk through it. */
interface IDatagramSocketWrapper {
  /**
   * The address the socket is bound to; it is also used in thread names.
   */
  val localAddress: InetSocketAddress

  fun send(bytes: ByteArray, address: InetSocketAddress)

  /** Hands each packet that comes from [address] to [handler], while [lifetime] lives. */
  fun adviseOnSpecificAddressPackets(lifetime: Lifetime, address: InetSocketAddress, handler: (ByteArray) -> Unit)
}
