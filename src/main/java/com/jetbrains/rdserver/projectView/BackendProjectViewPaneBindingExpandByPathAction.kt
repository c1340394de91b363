/*
 * Holds a binding and a path string; invoking it suspends while the binding expands that path,
 * then returns the binding's integer result.
 */
package com.jetbrains.rdserver.projectView

class BackendProjectViewPaneBindingExpandByPathAction(
  private val binding: BackendProjectViewPaneBinding,
  private val path: String,
) {
  suspend operator fun invoke(): Int {
    return binding.expandByPathSuspending(path)
  }
}
