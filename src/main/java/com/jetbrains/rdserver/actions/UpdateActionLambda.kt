/*
 * Captures a host and an update request; invoking the object asks the host for the action's
 * presentation.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import com.jetbrains.rd.ide.model.PresentationModel

internal class UpdateActionLambda(
  private val host: BackendAsyncActionHost,
  private val request: AsyncActionUpdateRequest,
) {
  /**
   * Every invocation calls the host again rather than reusing an earlier result.
   */
  suspend operator fun invoke(): PresentationModel = host.updateAction(request)
}
