package com.jetbrains.rdserver.actions

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ide.model.ActionComponentRequest
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * Handler that answers an action component request by building the component on the host.
 */
internal class ComponentLambda(private val host: BackendAsyncActionHost) {
  suspend operator fun invoke(lifetime: Lifetime, request: ActionComponentRequest): BeControl {
    // Only delegates; the host moves to the EDT itself.
    return host.getComponent(lifetime, request)
  }
}
