// Stand-in for the host platform's shared application executor: a pool of daemon threads.
package com.intellij.util.concurrency

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AppExecutorUtil {
  private val executor: ExecutorService = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }

  @JvmStatic
  fun getAppExecutorService(): ExecutorService = executor
}
