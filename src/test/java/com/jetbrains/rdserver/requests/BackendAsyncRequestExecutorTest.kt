/*
 * Checks that retry calls on a guest's app-level asyncRequestsModel advance
 * BackendAsyncRequestExecutor's globalRetryTimestamp: two retries on a fresh session must give
 * RetryTimestamp(2).
 */
package com.jetbrains.rdserver.requests

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.asyncRequestsModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.openRemoteSession
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class BackendAsyncRequestExecutorTest {
  @Test
  fun `each retry the frontend asks for starts a new generation`() = runBlocking {
    val lifetime = LifetimeDefinition()
    val appSession = openRemoteSession(lifetime, Project("/tmp/requests-project")).appSession
    // Each retry is awaited before the next, so both are counted before the timestamp is read.
    repeat(2) { appSession.protocol.asyncRequestsModel.retry.startSuspending(Unit) }
    assertEquals(RetryTimestamp(2), appSession.getService(BackendAsyncRequestExecutor::class.java).globalRetryTimestamp)
    lifetime.terminate()
  }
}
