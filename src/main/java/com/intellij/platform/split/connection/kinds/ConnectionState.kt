/*
 * Connection states are singletons, plus Failed, which carries its error.
 */
package com.intellij.platform.split.connection.kinds

/** The state of a connection. */
abstract class ConnectionState {
  companion object {
    @JvmStatic
    var sharedState: Array<ConnectionState?>? = null

    /**
     * Null when the shared array is unset, empty, or its first slot is null.
     */
    fun currentState(): ConnectionState? = sharedState?.firstOrNull()
  }
}

data object None : ConnectionState()

data object Idle : ConnectionState()

data object Started : ConnectionState()

data object ConnectingState : ConnectionState()

data object Active : ConnectionState()

data object Disconnected : ConnectionState()

data object Finished : ConnectionState()

data class Failed(val error: Throwable) : ConnectionState()
