/*
 * Builds duration properties that are already subscribed to onChange for the given lifetime.
 */
package com.intellij.platform.split.connection.controlCenterTab.property

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlin.time.Duration
import kotlin.time.DurationUnit

object ConnectionPropertyFactory {
  /**
   * The text starts empty, so toKotlinDurationOrNull gives null until a number is entered.
   */
  fun createDurationProperty(
    lifetime: Lifetime,
    name: String,
    unit: DurationUnit,
    onChange: (ConnectionConfigDurationValue) -> Unit,
  ): ConnectionConfigDurationProperty =
    ConnectionConfigDurationProperty(name, "", unit).also { it.subscribeOnChange(lifetime, onChange) }

  /**
   * This property is unnamed. Its default is written in whole milliseconds, so 1.5 seconds becomes
   * "1500" with MILLISECONDS and any sub-millisecond part is dropped.
   */
  fun createDurationProperty(
    lifetime: Lifetime,
    default: Duration,
    onChange: (ConnectionConfigDurationValue) -> Unit,
  ): ConnectionConfigDurationProperty =
    ConnectionConfigDurationProperty("", default.inWholeMilliseconds.toString(), DurationUnit.MILLISECONDS)
      .also { it.subscribeOnChange(lifetime, onChange) }
}
