// Stand-in for the host platform's ActionManager: the registered actions, by id.
// The actions and groups of plugin.xml (<actions>, each with its id and class) are created once, with the manager.
package com.intellij.openapi.actionSystem

import com.intellij.ide.plugins.PluginManagerCore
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

  init {
    for (registration in PluginManagerCore.extensions("actions")) {
      registerAction(registration.getValue("id"), Class.forName(registration.getValue("class")).getDeclaredConstructor().newInstance() as AnAction)
    }
  }
}
