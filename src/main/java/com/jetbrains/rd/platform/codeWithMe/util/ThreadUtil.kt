package com.jetbrains.rd.platform.codeWithMe.util

object ThreadUtil {
  private const val JOIN_MILLIS = 500L

  /** Waits a short while for [thread] to end, then interrupts it if it still runs. */
  fun gracefullyJoinThread(thread: Thread) {
    thread.join(JOIN_MILLIS)
    // Interrupting only asks the thread to stop. It is not joined again, so it may outlive this
    // call.
    if (thread.isAlive) thread.interrupt()
  }
}
