/*
 * Capability that turns backoff on or off and sets its delay.
 */
package com.intellij.platform.split.connection.buffered

import kotlin.time.Duration

interface Backoff : Capability {
  fun setEnabled(state: Boolean)

  fun setDelay(delay: Duration?)
}
