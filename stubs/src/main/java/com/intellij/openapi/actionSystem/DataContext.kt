// Stand-in for the host platform's data context: values an action reads, by data key (a key is known by its name).
package com.intellij.openapi.actionSystem

import com.intellij.openapi.wm.StatusBar

fun interface DataContext {
  fun getData(dataId: String): Any?

  @Suppress("UNCHECKED_CAST")
  fun <T> getData(key: DataKey<T>): T? = getData(key.getName()) as T?
}

class DataKey<T> private constructor(private val name: String) {
  fun getName(): String = name

  companion object {
    @JvmStatic
    fun <T> create(name: String): DataKey<T> = DataKey(name)
  }
}

object PlatformDataKeys {
  @JvmField
  val STATUS_BAR: DataKey<StatusBar> = DataKey.create("STATUS_BAR")
}
