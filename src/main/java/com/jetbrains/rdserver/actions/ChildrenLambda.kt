/*
 * Binds a host and an update request into a callable object that fetches child action
 * registrations when invoked.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest

internal class ChildrenLambda(
  private val host: BackendAsyncActionHost,
  private val request: AsyncActionUpdateRequest,
) {
  /**
   * Suspends until the host returns the children, and each call queries the host again.
   */
  suspend operator fun invoke(): List<ActionRegistrationModel> = host.getChildren(request)
}
