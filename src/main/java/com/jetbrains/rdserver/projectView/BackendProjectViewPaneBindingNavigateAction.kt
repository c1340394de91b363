/*
 * Holds a binding and one navigation request; invoking it suspends while the binding carries out
 * that navigation and returns nothing.
 */
package com.jetbrains.rdserver.projectView

import com.jetbrains.codeWithMe.model.RdProjectViewNavigation

class BackendProjectViewPaneBindingNavigateAction(
  private val binding: BackendProjectViewPaneBinding,
  private val navigationRequest: RdProjectViewNavigation,
) {
  suspend operator fun invoke() {
    binding.navigateSuspending(navigationRequest)
  }
}
