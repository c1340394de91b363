// Stand-in for the rd framework's calls: the answering side sets a handler; a call started on the other side runs
// it and waits for its result (an RdTask that the handler completes, now or later).
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CompletableDeferred

class RdTask<T> {
  private val result = CompletableDeferred<T>()

  fun set(value: T) {
    result.complete(value)
  }

  suspend fun await(): T = result.await()
}

class RdCall<TReq, TRes> {
  @Volatile
  private var handler: (suspend (Lifetime, TReq) -> TRes)? = null

  fun set(handler: (Lifetime, TReq) -> RdTask<TRes>) {
    this.handler = { lifetime, request -> handler(lifetime, request).await() }
  }

  fun setSuspend(handler: suspend (Lifetime, TReq) -> TRes) {
    this.handler = handler
  }

  suspend fun startSuspending(request: TReq): TRes =
    checkNotNull(handler) { "No handler is set for the call" }(Lifetime.Eternal, request)
}
