// Stand-in for the host platform's DumbService: indexing state of a project; projects here are never being indexed,
// so every action is usable.
package com.intellij.openapi.project

class DumbService {
  fun isUsableInCurrentContext(action: Any): Boolean = true

  companion object {
    @JvmStatic
    fun getInstance(project: Project): DumbService = project.getService(DumbService::class.java)
  }
}
