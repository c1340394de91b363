/*
 * Suspends on the session's connected property until it holds a value other than ConnectingState,
 * then returns that value to the caller.
 */
package com.intellij.platform.split.connection.polling

import com.intellij.platform.split.connection.kinds.ConnectingState
import com.intellij.platform.split.connection.kinds.ConnectionState
import com.jetbrains.rd.util.threading.coroutines.nextValue

internal class AwaitConnectionCoroutine(private val config: ConnectionConfig) {
    suspend operator fun invoke(): ConnectionState {
        return config.session().connected.nextValue { differsFromTarget(it) }
    }

    /**
     * Any state except ConnectingState ends the wait, whether success or failure.
     */
    private fun differsFromTarget(state: ConnectionState): Boolean = state != ConnectingState
}
