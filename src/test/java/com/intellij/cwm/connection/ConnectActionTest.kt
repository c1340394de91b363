/*
 * Checks that the connection a ConnectAction opens with a given lifetime is alive at first and
 * ends once that lifetime is terminated.
 */
package com.intellij.cwm.connection

import com.intellij.platform.split.connection.impl.frontend.session.SplitConnector
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ConnectActionTest {
  @Test
  fun `the connection it opens lasts until the lifetime is terminated`() {
    val lifetime = LifetimeDefinition()
    // Invoking the action inside runBlocking makes the test thread wait for the connection.
    val connection = runBlocking { ConnectAction(SplitConnector(), lifetime)() }
    assertTrue(connection.lifetime.isAlive)

    lifetime.terminate()
    assertFalse(connection.lifetime.isAlive)
  }
}
