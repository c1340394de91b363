/*
 * Holds one process-wide coroutine scope for connection work, reached through getInstance, and
 * names the IO dispatcher to launch in.
 */
package com.intellij.platform.split.connection.runtime.scopes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/** The scope that the connection's own coroutines run in. */
class ConnectionScopes {
  /**
   * With a SupervisorJob, one failing child coroutine does not cancel the scope or its siblings.
   */
  private val scope = CoroutineScope(SupervisorJob())

  fun scope(): CoroutineScope = scope

  companion object {
    private val instance = ConnectionScopes()

    @JvmStatic
    fun getInstance(): ConnectionScopes = instance

    @JvmStatic
    fun launchContext(): CoroutineContext = Dispatchers.IO
  }
}
