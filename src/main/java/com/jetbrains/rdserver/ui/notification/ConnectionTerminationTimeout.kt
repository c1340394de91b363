package com.jetbrains.rdserver.ui.notification

import com.jetbrains.rdserver.settings.timeouts.TimeoutSettings
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeout

/**
 * Waits for the connection to terminate, giving up once the configured timeout has elapsed.
 */
internal class ConnectionTerminationTimeout(private val connectionTerminated: CompletableDeferred<Unit>) {
  suspend fun invokeSuspend() {

    if (!isNotificationFlowEnabled()) return
    withTimeout(TimeoutSettings.instance.hostCloseTimeout().getValue()) {
      connectionTerminated.await()
    }
  }
}
