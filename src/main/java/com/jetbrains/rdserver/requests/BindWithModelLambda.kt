package com.jetbrains.rdserver.requests

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.sync.withLock

internal class BindWithModelLambda(private val executor : BackendAsyncRequestExecutor) {
    suspend operator fun invoke(lf: Lifetime, value: Unit) {
        executor.retryTimestampMutex.withLock {
            executor.globalRetryTimestamp = executor.globalRetryTimestamp.incrementGeneration()
        }
    }
}
