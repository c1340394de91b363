/*
 * Checks that the client and the server factory each turn a protocol into a provider that, when
 * invoked, returns that same instance.
 */
package com.intellij.platform.rpc.split

import com.jetbrains.rd.framework.Protocol
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class RdTransportFactoryTest {
  @Test
  fun `client and server providers yield the established protocol`() = runBlocking {
    val protocol = Protocol()
    assertSame(protocol, RdTransportFactoryClient.client(protocol)())
    assertSame(protocol, RdTransportFactoryServer.server(protocol)())
  }
}
