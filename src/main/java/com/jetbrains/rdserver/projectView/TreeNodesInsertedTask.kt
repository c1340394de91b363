/*
 * Keeps an inserted node, its leaf flag and its children from construction, and forwards them
 * unmodified to the binding whenever the suspending run is awaited.
 */
package com.jetbrains.rdserver.projectView

/**
 * Coroutine body that invokes [BackendProjectViewPaneBinding.treeNodesInsertedBackground].
 */
internal class TreeNodesInsertedTask(private val binding: BackendProjectViewPaneBinding, private val node: Any?, private val isLeaf: Boolean, private val children: List<BackendProjectViewPaneBinding.ChildInfo>) {
  suspend fun run() {
    binding.treeNodesInsertedBackground(node, isLeaf, children)
  }
}
