/*
 * Replaces the executor's shared global retry timestamp with its incrementGeneration result each
 * time it is invoked; the lifetime and unit arguments go unused.
 */
package com.jetbrains.rdserver.requests

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.sync.withLock

internal class RetryLambda(private val executor : BackendAsyncRequestExecutor) {
    suspend operator fun invoke(lifetime: Lifetime, value: Unit) {
        // Holding the mutex makes the read and write one step, so two concurrent invocations that
        // both take this lock cannot lose an increment.
        executor.retryTimestampMutex.withLock {
            executor.globalRetryTimestamp = executor.globalRetryTimestamp.incrementGeneration()
        }
    }
}
