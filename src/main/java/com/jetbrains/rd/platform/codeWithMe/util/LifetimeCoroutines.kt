package com.jetbrains.rd.platform.codeWithMe.util

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration

/**
 * Runs [block] until this lifetime ends; then [onCancel] gets the job to stop it softly, and the termination waits
 * up to [timeout] for the job to finish.
 */
fun Lifetime.launchAndJoinOnTerminationWithSoftCancellation(
  name: String,
  timeout: Duration,
  onCancel: (Job) -> Unit,
  dispatcher: CoroutineDispatcher,
  block: suspend CoroutineScope.() -> Unit,
): Job {
  // The scope is new and not tied to the caller's, so only this lifetime's termination stops the
  // job.
  val job = CoroutineScope(dispatcher + CoroutineName(name)).launch(block = block)
  onTermination {
    onCancel(job)
    // Blocks the terminating thread for at most timeout. A job still running after that is left
    // running, because the timeout cancels only the join.
    runBlocking { withTimeoutOrNull(timeout) { job.join() } }
  }
  return job
}
