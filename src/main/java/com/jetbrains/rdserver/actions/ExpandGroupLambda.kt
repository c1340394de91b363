/*
 * Pairs a host with an update request so that invoking the object later expands that group through
 * the host.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.AsyncActionGroupExpandResponse
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest

internal class ExpandGroupLambda(
  private val host: BackendAsyncActionHost,
  private val request: AsyncActionUpdateRequest,
) {
  /**
   * Nothing is cached here, so every invocation repeats the host call.
   */
  suspend operator fun invoke(): AsyncActionGroupExpandResponse = host.expandGroup(request)
}
