/*
 * Fixes the start and end times at construction, so a later no-argument suspend call passes both
 * unchanged.
 */
package com.intellij.platform.split.connection.polling

/**
 * Coroutine wrapper that delegates to [ConnectionWaiter.waitUntil].
 */
internal class TimedWaitCoroutine(private val waiter: ConnectionWaiter, private val startTime: Long, private val endTime: Long) {
  suspend operator fun invoke() {
    waiter.waitUntil(startTime, endTime)
  }
}
