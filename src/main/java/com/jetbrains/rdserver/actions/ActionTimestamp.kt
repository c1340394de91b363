package com.jetbrains.rdserver.actions

// The frontend context of an action (its timestamp), sent with the action's model: the action's data context
// gives getData() under the key's name.
abstract class ActionTimestamp<M>(val key: ActionTimestampKey<*, M>, val model: M) {
  /**
   * Null by default. A subclass returns what the action's data context gives under the key's name.
   */
  open fun getData(): Any? = null

  companion object {
    @JvmStatic
    fun guardMarker(): Any? = null
  }
}

class ActionTimestampKey<T : ActionTimestamp<M>, M>(val name: String)
