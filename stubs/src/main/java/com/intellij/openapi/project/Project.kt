// Stand-in for the host platform's Project: an opened project folder, its project services and its message bus.
package com.intellij.openapi.project

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.components.ComponentManager
import com.intellij.util.messages.Topic
import java.nio.file.Path

class Project(val basePath: String) : ComponentManager("com.intellij.projectService") {
  val name: String get() = Path.of(basePath).fileName?.toString() ?: basePath

  // The listeners of plugin.xml (<projectListeners>), each created with the project and subscribed to its topic.
  init {
    val connection = messageBus.connect()
    for (registration in PluginManagerCore.extensions("projectListeners")) {
      @Suppress("UNCHECKED_CAST")
      val topic = Class.forName(registration.getValue("topic")).fields.first { it.type == Topic::class.java }.get(null) as Topic<Any>
      connection.subscribe(topic, createInstance(Class.forName(registration.getValue("class"))))
    }
  }

  /**
   * This is never true here; the host's becomes true once the project closes.
   */
  val isDisposed: Boolean get() = false
}
