// Stand-in for the host platform's persisted state base: the stored properties a state declares, each able to
// tell whether it still holds its default.
package com.intellij.openapi.components

abstract class BaseState {
  private val properties = ArrayList<StoredProperty<Any>>()

  /**
   * Always empty: nothing in this stub adds to the list.
   */
  fun __getProperties(): List<StoredProperty<Any>> = properties
}

interface StoredProperty<T> {
  val name: String?

  fun isEqualToDefault(): Boolean
}
