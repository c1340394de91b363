package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall

// Protocol model of the frontend's asynchronous requests: the frontend asks the backend to retry them.
class AsyncRequestsModel {
  /**
   * Carries no argument and no result; completing the call is the only answer.
   */
  val retry: RdCall<Unit, Unit> = RdCall()
}

val IProtocol.asyncRequestsModel: AsyncRequestsModel get() = getOrCreateExtension(AsyncRequestsModel::class) { AsyncRequestsModel() }
