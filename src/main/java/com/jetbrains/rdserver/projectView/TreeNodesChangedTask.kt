/*
 * Holds a changed node, its leaf flag and its child list from construction, and passes those same
 * values to the binding each time the suspending run is called.
 */
package com.jetbrains.rdserver.projectView

/**
 * Coroutine body that invokes [BackendProjectViewPaneBinding.treeNodesChangedBackground].
 */
internal class TreeNodesChangedTask(private val binding: BackendProjectViewPaneBinding, private val node: Any?, private val isLeaf: Boolean, private val children: List<BackendProjectViewPaneBinding.ChildInfo>) {
  suspend fun run() {
    binding.treeNodesChangedBackground(node, isLeaf, children)
  }
}
