/*
 * Provides a suspending handler that takes a lifetime and a socket address and returns without
 * using either.
 */
package com.intellij.cwm.connection

import com.jetbrains.rd.util.lifetime.Lifetime

import java.net.InetSocketAddress

class AddressHandler {
  suspend fun handle(lifetime: Lifetime, address: InetSocketAddress) {
    // Intentionally does nothing.
  }
}
