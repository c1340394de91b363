package com.intellij.platform.split.connection.controlCenterTab.property

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

/** A connection setting as the panel edits it: its text, reset to the default on request. */
abstract class ConnectionConfigProperty<T>(val name: String, private val defaultValue: String) {
  /**
   * Holds raw text; each subclass converts it in subscribeOnChange.
   */
  val value: IProperty<String> = Property(defaultValue)

  /**
   * Compares text only, so "010" and "10" count as different.
   */
  open fun isDefault(): Boolean = value.value == defaultValue

  open fun reset() {
    value.set(defaultValue)
  }

  abstract fun subscribeOnChange(lifetime: Lifetime, handler: (T) -> Unit)
}
