// Stand-in for the host platform's LowMemoryWatcher: keeps the registered callbacks until stopped;
// notifyLowMemory() runs them, as the host does when memory runs low.
package com.intellij.openapi.util

import java.util.concurrent.CopyOnWriteArrayList

class LowMemoryWatcher private constructor(private val runnable: Runnable) {
  fun stop() {
    watchers -= this
  }

  companion object {
    private val watchers = CopyOnWriteArrayList<LowMemoryWatcher>()

    @JvmStatic
    fun register(runnable: Runnable): LowMemoryWatcher = LowMemoryWatcher(runnable).also { watchers += it }

    fun notifyLowMemory() = watchers.forEach { it.runnable.run() }
  }
}
