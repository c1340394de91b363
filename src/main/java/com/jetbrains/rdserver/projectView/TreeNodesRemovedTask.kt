/*
 * Stores a removed node, its leaf flag and its child list when built, and passes them to the
 * binding when run is called from a coroutine.
 */
package com.jetbrains.rdserver.projectView

/**
 * Coroutine body that invokes [BackendProjectViewPaneBinding.treeNodesRemovedBackground].
 */
internal class TreeNodesRemovedTask(private val binding: BackendProjectViewPaneBinding, private val node: Any?, private val isLeaf: Boolean, private val children: List<BackendProjectViewPaneBinding.ChildInfo>) {
  suspend fun run() {
    binding.treeNodesRemovedBackground(node, isLeaf, children)
  }
}
