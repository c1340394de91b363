// Stand-in for the host platform's runBlockingCancellable: runs a suspending action and waits for its result.
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

/**
 * This is plain runBlocking, so no outer cancellation is checked.
 */
fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking(block = action)
