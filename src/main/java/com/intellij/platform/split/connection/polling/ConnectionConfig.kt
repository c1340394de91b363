package com.intellij.platform.split.connection.polling

import com.intellij.platform.split.connection.kinds.ConnectionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Watches a connection session: waits for its state to settle, and ticks while it is polled. */
internal class ConnectionConfig(private val session: ConnectionSession, private val onTick: () -> Unit) {
  fun session(): ConnectionSession = session

  fun tick() = onTick()

  /**
   * Suspends until AwaitConnectionCoroutine yields a state.
   */
  suspend fun awaitConnection(): ConnectionState = AwaitConnectionCoroutine(this)()

  /**
   * Polling runs in the caller's scope. Cancel the returned Job to stop it.
   */
  fun startPolling(scope: CoroutineScope, delayMillis: Long): Job =
    scope.launch { PollConnectionCoroutine(this@ConnectionConfig, delayMillis)(this) }
}
