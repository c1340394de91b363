/*
 * Calls config.tick, then sleeps delayMillis, repeatedly until the given scope stops being active;
 * the first tick runs without delay.
 */
package com.intellij.platform.split.connection.polling

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class PollConnectionCoroutine(private val config: ConnectionConfig, private val delayMillis: Long) {
    suspend operator fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            config.tick()
            delay(delayMillis)
        }
    }
}
