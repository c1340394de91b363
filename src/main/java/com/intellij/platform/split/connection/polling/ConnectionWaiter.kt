package com.intellij.platform.split.connection.polling

import kotlinx.coroutines.delay

/** Waits out a span of time given by its start and end (milliseconds). */
internal class ConnectionWaiter {
  suspend fun waitFor(millis: Long) {
    val startTime = System.currentTimeMillis()
    // A span of zero or less returns at once, because delay does nothing for non-positive values.
    TimedWaitCoroutine(this, startTime, startTime + millis)()
  }

  suspend fun waitUntil(startTime: Long, endTime: Long) {
    delay(endTime - startTime)
  }
}
