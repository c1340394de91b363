// Stand-in for the host platform's promises: a promise already fulfilled with a value or rejected with an error.
package org.jetbrains.concurrency

import java.util.concurrent.CancellationException

class Promise<T> internal constructor(private val result: Result<T>) {
  fun onSuccess(handler: (T) -> Unit): Promise<T> = apply { result.onSuccess(handler) }

  fun onError(handler: (Throwable) -> Unit): Promise<T> = apply { result.onFailure(handler) }
}

object Promises {
  @JvmStatic
  fun <T> resolvedPromise(value: T): Promise<T> = Promise(Result.success(value))

  @JvmStatic
  fun <T> cancelledPromise(): Promise<T> = Promise(Result.failure(CancellationException()))
}
