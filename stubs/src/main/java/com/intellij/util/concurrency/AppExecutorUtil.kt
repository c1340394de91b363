// Stand-in for the host platform's AppExecutorUtil: the application's pools of daemon threads, one for background
// work and one for scheduled work.
package com.intellij.util.concurrency

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object AppExecutorUtil {
  private val executor: ExecutorService = Executors.newCachedThreadPool { Thread(it, "ApplicationPool").apply { isDaemon = true } }

  private val scheduled: ScheduledExecutorService by lazy {
    Executors.newScheduledThreadPool(1) { Thread(it, "ApplicationScheduler").apply { isDaemon = true } }
  }

  @JvmStatic
  fun getAppExecutorService(): ExecutorService = executor

  @JvmStatic
  fun getAppScheduledExecutorService(): ScheduledExecutorService = scheduled
}
