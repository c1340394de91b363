// Stand-in for the rd framework's calls: the handler set on a call answers each request with a task, whose result
// the caller gets.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler

class RdTask<T>(val result: T) {
  companion object {
    fun <T> fromResult(value: T): RdTask<T> = RdTask(value)
  }
}

class RdCall<TReq, TRes> {
  private var handler: ((Lifetime, TReq) -> RdTask<TRes>)? = null

  fun set(cancellationScheduler: IScheduler?, handlerScheduler: IScheduler?, handler: (Lifetime, TReq) -> RdTask<TRes>) {
    this.handler = handler
  }

  fun start(lifetime: Lifetime, request: TReq): RdTask<TRes> =
    checkNotNull(handler) { "No handler for the call" }(lifetime, request)

  suspend fun startSuspending(request: TReq): TRes = start(Lifetime.Eternal, request).result
}

fun <TReq, TRes> RdCall<TReq, TRes>.startAndAdviseSuccess(request: TReq, onSuccess: (TRes) -> Unit) =
  onSuccess(start(Lifetime.Eternal, request).result)
