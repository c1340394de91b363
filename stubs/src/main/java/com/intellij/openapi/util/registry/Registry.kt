// Stand-in for the host platform's Registry: no registry keys are set here, so each value is its default.
package com.intellij.openapi.util.registry

import com.intellij.openapi.Disposable
import java.awt.Color

interface RegistryValueListener {
  fun afterValueChanged(value: RegistryValue) {}
}

class RegistryValue(val key: String) {
  fun asBoolean(): Boolean = false

  fun asInteger(): Int = 0

  fun asColor(defaultValue: Color?): Color? = defaultValue

  fun addListener(listener: RegistryValueListener, parent: Disposable) {}
}

object Registry {
  @JvmStatic
  fun get(key: String): RegistryValue = RegistryValue(key)

  @JvmStatic
  fun `is`(key: String): Boolean = get(key).asBoolean()

  @JvmStatic
  fun `is`(key: String, defaultValue: Boolean): Boolean = defaultValue
}
