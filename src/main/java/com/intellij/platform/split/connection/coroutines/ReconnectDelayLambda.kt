/*
 * Suspends the calling coroutine for the configured reconnect delay, unless CredentialsSerializer
 * reports itself disabled.
 */
package com.intellij.platform.split.connection.coroutines

import com.intellij.platform.split.connection.settings.ConnectionSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ReconnectDelayLambda {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (!CredentialsSerializer.isDisabled()) {
            // The delay setting is read on every invocation, never cached here.
            delay(ConnectionSettings.reconnectDelay().value())
        }
    }
}
