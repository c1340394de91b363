// Stand-in for the host platform's Registry of advanced settings: a key's value is the system property of that
// name, else the default the caller gives (false or 0 where it gives none); nothing changes a value while running.
package com.intellij.openapi.util.registry

import com.intellij.openapi.Disposable
import java.awt.Color

interface RegistryValueListener {
  fun afterValueChanged(value: RegistryValue) {}
}

class RegistryValue(val key: String) {
  fun asBoolean(): Boolean = java.lang.Boolean.getBoolean(key)

  fun asInteger(): Int = Integer.getInteger(key, 0)

  /**
   * This always gives the default, where the host reads the key's color.
   */
  fun asColor(defaultValue: Color?): Color? = defaultValue

  fun addListener(listener: RegistryValueListener, parent: Disposable) {}
}

object Registry {
  @JvmStatic
  fun get(key: String): RegistryValue = RegistryValue(key)

  @JvmStatic
  fun `is`(key: String): Boolean = get(key).asBoolean()

  @JvmStatic
  fun `is`(key: String, defaultValue: Boolean): Boolean = System.getProperty(key)?.toBoolean() ?: defaultValue

  @JvmStatic
  fun intValue(key: String, defaultValue: Int): Int = System.getProperty(key)?.toIntOrNull() ?: defaultValue

  @JvmStatic
  fun stringValue(key: String): String = System.getProperty(key, "")
}
