/*
 * Each call makes a new Timeout, so the registry is read at every getValue and a changed value
 * takes effect at once.
 */
package com.jetbrains.rdserver.settings.timeouts

import com.intellij.openapi.components.service
import com.intellij.openapi.util.registry.Registry

// The backend's timeouts, in milliseconds, each configurable in the registry.
class TimeoutSettings {
  fun hostCloseTimeout(): Timeout = Timeout("rdserver.host.close.timeout.ms", 30_000)

  class Timeout(private val registryKey: String, private val defaultMillis: Int) {
    // The registry's Int is widened to Long; for example, the host close timeout is 30000 unless
    // the registry sets another value.
    fun getValue(): Long = Registry.intValue(registryKey, defaultMillis).toLong()
  }

  companion object {
    val instance: TimeoutSettings get() = service()
  }
}
