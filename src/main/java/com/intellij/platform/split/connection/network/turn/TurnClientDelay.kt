package com.intellij.platform.split.connection.network.turn

import com.intellij.platform.split.connection.settings.ConnectionSettings
import kotlinx.coroutines.delay

/**
 * Suspends the current coroutine for the configured TURN client delay.
 */
internal object TurnClientDelay {
  suspend operator fun invoke() {
    delay(ConnectionSettings.turnDelay().value())
  }
}
