/*
 * Gives the connection timeouts as fixed settings: 30 seconds to connect and 10 seconds to become
 * ready.
 */
package com.intellij.platform.split.connection.runtime.settings.timeouts

import com.intellij.platform.split.connection.settings.ConnectionSetting
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

object ConnectionTimeouts {
  fun connectionTimeout(): ConnectionSetting<Duration> = ConnectionSetting(30.seconds)

  fun readyTimeout(): ConnectionSetting<Duration> = ConnectionSetting(10.seconds)
}
