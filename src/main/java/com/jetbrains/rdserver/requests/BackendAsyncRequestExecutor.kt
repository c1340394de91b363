package com.jetbrains.rdserver.requests

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.asyncRequestsModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.core.protocol
import kotlinx.coroutines.sync.Mutex

// Runs a client's asynchronous requests (per-client app service); each retry the frontend asks for starts a new
// generation of the global retry timestamp.
class BackendAsyncRequestExecutor(session: ClientAppSession) : LifetimedService() {
  /**
   * Serializes updates of globalRetryTimestamp between concurrent retry requests.
   */
  val retryTimestampMutex: Mutex = Mutex()
  var globalRetryTimestamp: RetryTimestamp = RetryTimestamp(0)

  init {
    session.protocol.asyncRequestsModel.retry.setSuspend { lifetime, value -> RetryLambda(this)(lifetime, value) }
  }
}

/**
 * Immutable; each retry replaces it with the next generation, e.g. 0 becomes 1.
 */
data class RetryTimestamp(val generation: Int) {
  fun incrementGeneration(): RetryTimestamp = RetryTimestamp(generation + 1)
}
