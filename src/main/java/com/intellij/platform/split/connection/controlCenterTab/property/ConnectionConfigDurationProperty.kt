/*
 * Adds a unit property to the text setting. The setting counts as default only when both text and
 * unit equal their defaults, and reset restores both. Change subscribers receive a
 * ConnectionConfigDurationValue that pairs the text and the unit.
 */
package com.intellij.platform.split.connection.controlCenterTab.property

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/** A duration setting: its number as text and its unit. */
class ConnectionConfigDurationProperty(name: String, defaultValue: String, private val defaultUnit: DurationUnit) :
  ConnectionConfigProperty<ConnectionConfigDurationValue>(name, defaultValue) {
  val unit: IProperty<DurationUnit> = Property(defaultUnit)

  override fun isDefault(): Boolean = super.isDefault() && unit.value == defaultUnit

  override fun reset() {
    super.reset()
    unit.set(defaultUnit)
  }

  /**
   * Each side's change is paired with the other side's current value, so the handler always gets a
   * complete pair.
   */
  override fun subscribeOnChange(lifetime: Lifetime, handler: (ConnectionConfigDurationValue) -> Unit) {
    value.advise(lifetime) { handler(ConnectionConfigDurationValue(it, unit.value)) }
    unit.advise(lifetime) { handler(ConnectionConfigDurationValue(value.value, it)) }
  }
}

class ConnectionConfigDurationValue(val value: String, val unit: DurationUnit) {
  /**
   * Text that is not a whole number, such as "" or "1.5", gives null; "250" with MILLISECONDS
   * gives 250 ms.
   */
  fun toKotlinDurationOrNull(): Duration? = value.toLongOrNull()?.toDuration(unit)
}
