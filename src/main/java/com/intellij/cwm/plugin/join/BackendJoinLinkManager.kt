package com.intellij.cwm.plugin.join

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.delay

// The host's join link of a project: the session it opens and the link's data.
class BackendJoinLinkManager {
  var currentSessionId: String? = null
  var joinLinkData: Any? = null

  companion object {
    fun getInstance(project: Project): BackendJoinLinkManager = project.service()
  }
}

// Runs block until it succeeds, at most attempts times, waiting factor times longer after each failure.
suspend fun <T> withExponentialRetry(factor: Double, attempts: Int, block: suspend () -> T): T {
  var delayMillis = 1000.0
  // The last attempt runs outside the loop so that its exception reaches the caller. With attempts
  // of 1 or less, block runs once.
  repeat(attempts - 1) {
    try {
      return block()
    }
    catch (e: Exception) {
      // With factor 2 and 4 attempts, the waits are 1, 2 and 4 seconds.
      delay(delayMillis.toLong())
      delayMillis *= factor
    }
  }
  return block()
}
