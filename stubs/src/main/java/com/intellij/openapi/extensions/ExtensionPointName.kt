// Stand-in for the host platform's ExtensionPointName: the extensions registered in plugin.xml under this name,
// each created once per application.
package com.intellij.openapi.extensions

import com.intellij.openapi.application.ApplicationManager

class ExtensionPointName<T : Any>(val name: String) {
  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T>
    get() = ApplicationManager.getApplication().extensions(name) as List<T>

  /**
   * Predicate errors propagate; the platform logs them.
   */
  fun findFirstSafe(predicate: (T) -> Boolean): T? = extensionList.firstOrNull(predicate)
}

/** Extensions asked for in a project; in the stand-in they are the application's, created once. */
class ProjectExtensionPointName<T : Any>(val name: String) {
  fun getExtensions(project: com.intellij.openapi.project.Project): List<T> = ExtensionPointName<T>(name).extensionList
}
