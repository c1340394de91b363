// Stand-in for the host platform's ActionManager: the registered actions, by id.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.components.service
import java.util.concurrent.ConcurrentHashMap

class ActionManager {
  private val actions = ConcurrentHashMap<String, AnAction>()

  fun registerAction(actionId: String, action: AnAction) {
    check(actions.putIfAbsent(actionId, action) == null) { "Action $actionId is already registered" }
  }

  fun getAction(actionId: String): AnAction? = actions[actionId]

  fun getId(action: AnAction): String? = actions.entries.firstOrNull { it.value === action }?.key

  companion object {
    @JvmStatic
    fun getInstance(): ActionManager = service()
  }
}
