/*
 * Holds a host and a rearrange request and defers the rearrange until invoked; the result uses the
 * group-expansion response type.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.AsyncActionGroupExpandResponse
import com.jetbrains.rd.ide.model.AsyncActionRearrangeRequest

internal class RearrangeLambda(
  private val host: BackendAsyncActionHost,
  private val request: AsyncActionRearrangeRequest,
) {
  /**
   * Suspends while the stored request is handed to the host as given.
   */
  suspend operator fun invoke(): AsyncActionGroupExpandResponse = host.rearrangeActions(request)
}
