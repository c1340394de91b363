// Stand-in for the rd framework's calls: the answering side sets a handler; a call started on the other side runs
// it and gets its result (an RdTask that the handler completes, now or later).
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RdTask<T> {
  internal val result = CompletableDeferred<T>()

  fun set(value: T) {
    result.complete(value)
  }

  suspend fun await(): T = result.await()

  companion object {
    fun <T> fromResult(value: T): RdTask<T> = RdTask<T>().apply { set(value) }
  }
}

class RdCall<TReq, TRes> {
  @Volatile
  private var handler: ((Lifetime, TReq) -> RdTask<TRes>)? = null

  fun set(handler: (Lifetime, TReq) -> RdTask<TRes>) {
    this.handler = handler
  }

  /**
   * Both schedulers are ignored here; the rd framework runs the handler and cancellation on them.
   */
  fun set(cancellationScheduler: IScheduler?, handlerScheduler: IScheduler?, handler: (Lifetime, TReq) -> RdTask<TRes>) =
    set(handler)

  fun setSuspend(handler: suspend (Lifetime, TReq) -> TRes) = set { lifetime, request ->
    RdTask<TRes>().also { task ->
      CoroutineScope(Dispatchers.Unconfined).launch {
        runCatching { handler(lifetime, request) }.fold({ task.set(it) }, { task.result.completeExceptionally(it) })
      }
    }
  }

  fun start(lifetime: Lifetime, request: TReq): RdTask<TRes> =
    checkNotNull(handler) { "No handler is set for the call" }(lifetime, request)

  suspend fun startSuspending(request: TReq): TRes = start(Lifetime.Eternal, request).await()

  fun set(handler: (TReq) -> TRes) = set { _, request -> RdTask.fromResult(handler(request)) }
}

fun <TReq, TRes> RdCall<TReq, TRes>.startAndAdviseSuccess(request: TReq, onSuccess: (TRes) -> Unit) {
  val task = start(Lifetime.Eternal, request)
  task.result.invokeOnCompletion { if (it == null) onSuccess(task.result.getCompleted()) }
}
