/*
 * Checks three timing behaviours of the connection polling helpers. awaitConnection keeps waiting
 * while the session's connected value is ConnectingState and returns the first other value.
 * startPolling runs the config's callback repeatedly in the given scope and stops once that job is
 * cancelled. ConnectionWaiter.waitFor blocks for at least the asked milliseconds. Each test runs
 * in runBlocking, so its coroutines switch only at yield, delay and await.
 */
package com.intellij.platform.split.connection.polling

import com.intellij.platform.split.connection.kinds.Active
import com.intellij.platform.split.connection.kinds.ConnectingState
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.atomic.AtomicInteger

class ConnectionConfigTest {
  @Test
  fun `the wait passes over the connecting state and returns the settled one`() = runBlocking {
    val session = ConnectionSession()
    val config = ConnectionConfig(session) {}
    session.connected.set(ConnectingState)
    val settled = async { config.awaitConnection() }
    // yield lets the async block start and suspend first, so the isCompleted check shows real
    // waiting and not a coroutine that never ran.
    yield()
    assertFalse(settled.isCompleted)
    // Setting ConnectingState again must not end the wait; only the Active value that follows
    // does.
    session.connected.set(ConnectingState)
    session.connected.set(Active)
    assertEquals(Active, settled.await())
  }

  @Test
  fun `ticks come while the polling scope lives, none after it is cancelled`() = runBlocking {
    val ticks = AtomicInteger()
    val config = ConnectionConfig(ConnectionSession()) { ticks.incrementAndGet() }
    val polling = config.startPolling(this, 20)
    delay(150)
    polling.cancelAndJoin()
    val counted = ticks.get()
    // A 150 ms delay against the 20 passed to startPolling allows roughly seven ticks; the 2..8
    // range leaves room for scheduler jitter.
    assertTrue(counted in 2..8, "ticks: $counted")
    delay(100)
    // The further 100 ms would allow about five more ticks if polling had outlived cancelAndJoin.
    assertEquals(counted, ticks.get())
  }

  @Test
  fun `the waiter waits out the span between its two times`() = runBlocking {
    val started = System.nanoTime()
    ConnectionWaiter().waitFor(200)
    val waitedMillis = (System.nanoTime() - started) / 1_000_000
    // The lower bound catches an early return; 1000 ms leaves slack for a slow machine.
    assertTrue(waitedMillis in 200..1000, "waited $waitedMillis ms")
  }
}
