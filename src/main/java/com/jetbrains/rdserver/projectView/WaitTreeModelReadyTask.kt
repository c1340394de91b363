package com.jetbrains.rdserver.projectView

import kotlinx.coroutines.CoroutineScope

/**
 * Empty coroutine body run by [BackendProjectViewPaneBinding.waitTreeModelReady].
 */
internal class WaitTreeModelReadyTask {
  suspend operator fun invoke(scope: CoroutineScope) {
  }
}
