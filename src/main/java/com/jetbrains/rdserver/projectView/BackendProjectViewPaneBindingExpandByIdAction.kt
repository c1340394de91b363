/*
 * Holds a binding and an integer id; invoking it suspends while the binding expands that id.
 */
package com.jetbrains.rdserver.projectView

class BackendProjectViewPaneBindingExpandByIdAction(
  private val binding: BackendProjectViewPaneBinding,
  private val id: Int,
) {
  suspend operator fun invoke() {
    binding.expandByIdSuspending(id)
  }
}
