/*
 * Holds the connection's scope and session label. handleConnectionState hands each state straight
 * to the subclass's onConnectionStateChanged.
 */
package com.jetbrains.thinclient.connection.handler

import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.connection.ConnectionCode
import kotlinx.coroutines.CoroutineScope

// Reacts to the state changes of one frontend connection, within the connection's scope.
abstract class ConnectionHandlerBase(protected val scope: CoroutineScope) {
  abstract val sessionLabel: String

  abstract suspend fun onConnectionStateChanged(state: ConnectionStateKind)

  suspend fun handleConnectionState(state: ConnectionStateKind) = onConnectionStateChanged(state)

  /**
   * Uses the exit code as an ordinal, so 0 gives the first ConnectionCode entry. A negative or
   * too-large code throws IndexOutOfBoundsException.
   */
  protected fun connectionCodeOf(exitCode: Int): ConnectionCode = ConnectionCode.entries[exitCode]

  open fun onDialogClosed(exitCode: Int) {
  }
}
