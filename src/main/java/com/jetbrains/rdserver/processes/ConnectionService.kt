package com.jetbrains.rdserver.processes

import com.intellij.codeWithMe.ClientId
import com.intellij.platform.split.connection.i.A
import com.intellij.platform.split.connection.i.F
import com.jetbrains.rd.platform.protocol.EdtScheduler
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.connection.ConnectionSession
import com.jetbrains.rdserver.connection.ConnectionState
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CompletableFuture

// Accepts the clients' connections: asks whether a client may join, hands each incoming wire on, and hears of the
// sessions that end.
abstract class ConnectionService {
  /**
   * The outcome goes to state, not to a return value, so callers wait on that future.
   */
  abstract fun askForConfirmationIfNeeded(remoteName: String, request: ConnectionRequest, wire: A,
                                          state: CompletableFuture<ConnectionState>)

  internal abstract fun onSessionTerminated(session: ConnectionSession)

  /**
   * The trusted flag is passed through as given. It comes from TracedConnectionJob's constructor.
   */
  abstract fun handleConnection(lifetime: Lifetime, connection: A, scheduler: EdtScheduler, trusted: Boolean)
}

// A client's request to connect: the name it gives and its client id.
class ConnectionRequest(val remoteName: String, val clientId: ClientId)

// Waits, for the lifetime, for the connection the listener is told of.
class TimeoutAction(private val listener: F.i.g, private val lifetime: Lifetime) {
  suspend fun invoke(scope: CoroutineScope): A? = throw UnsupportedOperationException()
}
