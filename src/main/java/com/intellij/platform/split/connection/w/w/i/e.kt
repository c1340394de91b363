package com.intellij.platform.split.connection.w.w.i

import com.intellij.platform.split.connection.runtime.settings.timeouts.ConnectionTimeouts
import com.intellij.platform.split.connection.settings.ConnectionSetting
import kotlin.time.Duration

// The split connection's connection timeout under its short names: g() is the setting, F() its value.
class e private constructor(private val setting: ConnectionSetting<Duration>) {
  fun F(): Duration = setting.value()

  companion object {
    // Each call wraps a fresh setting, so F() on the result always returns 30 seconds.
    fun g(): e = e(ConnectionTimeouts.connectionTimeout())
  }
}
