// Stand-in for the host platform's AppExecutorUtil: the application's pooled executors.
package com.intellij.util.concurrency

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object AppExecutorUtil {
  private val scheduled: ScheduledExecutorService by lazy {
    Executors.newScheduledThreadPool(2) { Thread(it, "ApplicationPool").apply { isDaemon = true } }
  }

  @JvmStatic
  fun getAppExecutorService(): ExecutorService = scheduled

  @JvmStatic
  fun getAppScheduledExecutorService(): ScheduledExecutorService = scheduled
}
