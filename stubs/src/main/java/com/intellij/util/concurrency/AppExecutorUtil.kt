// Stand-in for the host platform's shared executors: one pool of daemon threads for background work.
package com.intellij.util.concurrency

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AppExecutorUtil {
  private val executor: ExecutorService = Executors.newCachedThreadPool { Thread(it, "ApplicationPool").apply { isDaemon = true } }

  @JvmStatic
  fun getAppExecutorService(): ExecutorService = executor
}
