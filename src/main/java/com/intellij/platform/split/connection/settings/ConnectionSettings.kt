/*
 * Holds connection settings of two kinds. Fixed values are wrapped in a ConnectionSetting, which
 * keeps the value it was built with; each factory function here builds a new one per call. Three
 * mutable durations are read and replaced through getters and setters.
 */
package com.intellij.platform.split.connection.settings

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/** The current value of a connection setting. */
class ConnectionSetting<T>(private val value: T) {
  fun value(): T = value
}

object ConnectionSettings {
  val defaultPollInterval: ConnectionSetting<Duration> = ConnectionSetting(1.seconds)
  /**
   * Evaluates to 67,108,864 (64 × 1024 × 1024), computed in Long from the first factor.
   */
  val defaultTtl: ConnectionSetting<Long> = ConnectionSetting(64L * 1024 * 1024)

  /**
   * The mutable values start at 30 s idle timeout, 1 s between pings and 5 s termination delay; a
   * setter's value is what every later getter call returns.
   */
  private var connectionIdleTimeout: Duration = 30.seconds
  private var pingsInterval: Duration = 1.seconds
  private var transportLifetimeTerminationDelay: Duration = 5.seconds

  fun reconnectDelay(): ConnectionSetting<Duration> = ConnectionSetting(1.seconds)

  fun turnDelay(): ConnectionSetting<Duration> = ConnectionSetting(100.milliseconds)

  fun terminationTimeout(): ConnectionSetting<Duration> = ConnectionSetting(5.seconds)

  fun getConnectionIdleTimeout(): Duration = connectionIdleTimeout

  fun setConnectionIdleTimeout(value: Duration) {
    connectionIdleTimeout = value
  }

  fun getPingsInterval(): Duration = pingsInterval

  fun setPingsInterval(value: Duration) {
    pingsInterval = value
  }

  fun getTransportLifetimeTerminationDelay(): Duration = transportLifetimeTerminationDelay

  fun setTransportLifetimeTerminationDelay(value: Duration) {
    transportLifetimeTerminationDelay = value
  }
}
