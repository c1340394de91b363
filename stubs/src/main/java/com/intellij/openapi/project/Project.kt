// Stand-in for the host platform's Project: an opened project folder, its project services and its message bus.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManager
import java.nio.file.Path

class Project(val basePath: String) : ComponentManager("com.intellij.projectService") {
  val name: String get() = Path.of(basePath).fileName?.toString() ?: basePath

  val isDisposed: Boolean get() = false
}
