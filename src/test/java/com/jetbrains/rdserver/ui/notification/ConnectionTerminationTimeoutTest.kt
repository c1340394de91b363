/*
 * Checks that ConnectionTerminationTimeout's invokeSuspend waits for a deferred termination
 * signal, bounded by a timeout read from a system property, and does not wait at all when the
 * notification-flow property is false. Both settings are process-wide system properties, so the
 * after-each hook clears them for later tests.
 */
package com.jetbrains.rdserver.ui.notification

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ConnectionTerminationTimeoutTest {
  @AfterEach
  fun clearSettings() {
    System.clearProperty("rdserver.notification.flow")
    System.clearProperty("rdserver.host.close.timeout.ms")
  }

  @Test
  fun `waits for the connection's end, at most the host-close timeout, and not at all with the flow off`() = runBlocking {
    // A 300 ms bound is long enough for the 50 ms completion below and short enough that a
    // deferred that is never completed times out quickly.
    System.setProperty("rdserver.host.close.timeout.ms", "300")
    val terminated = CompletableDeferred<Unit>()
    launch {
      delay(50)
      terminated.complete(Unit)
    }
    // The launched child shares the runBlocking thread, so it only runs once invokeSuspend
    // suspends; its completion after 50 ms ends the wait before the timeout.
    ConnectionTerminationTimeout(terminated).invokeSuspend()
    assertTrue(terminated.isCompleted)

    // A fresh deferred is never completed, so after 300 ms the wait ends in
    // TimeoutCancellationException; the inner runBlocking is needed because assertThrows takes a
    // plain, non-suspending block.
    assertThrows<TimeoutCancellationException> { runBlocking { ConnectionTerminationTimeout(CompletableDeferred()).invokeSuspend() } }

    // With the flow switched off, the same never-completed deferred returns at once without
    // throwing.
    System.setProperty("rdserver.notification.flow", "false")
    ConnectionTerminationTimeout(CompletableDeferred()).invokeSuspend()
  }
}
