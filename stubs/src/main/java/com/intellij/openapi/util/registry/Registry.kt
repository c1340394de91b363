// Stand-in for the host platform's Registry of advanced settings: a key's value is the system property of that
// name, else the default the caller gives.
package com.intellij.openapi.util.registry

object Registry {
  @JvmStatic
  fun `is`(key: String): Boolean = java.lang.Boolean.getBoolean(key)

  @JvmStatic
  fun `is`(key: String, defaultValue: Boolean): Boolean = System.getProperty(key)?.toBoolean() ?: defaultValue

  @JvmStatic
  fun intValue(key: String, defaultValue: Int): Int = System.getProperty(key)?.toIntOrNull() ?: defaultValue

  @JvmStatic
  fun stringValue(key: String): String = System.getProperty(key, "")
}
