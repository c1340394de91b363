package com.jetbrains.rdserver.projectView

/**
 * Coroutine body that invokes [BackendProjectViewPaneBinding.startSyncingSuspending] for the changed root.
 */
internal class TreeStructureChangedTask(private val binding: BackendProjectViewPaneBinding, private val root: Any?) {
  suspend fun run() {
    binding.startSyncingSuspending(root!!)
  }
}
