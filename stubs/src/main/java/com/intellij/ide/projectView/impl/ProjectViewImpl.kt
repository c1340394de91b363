// Stand-in for the host platform's project-view helpers: module groups, unloaded modules by content root, and the
// module a selected element stands for (a module's content root).
package com.intellij.ide.projectView.impl

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFileSystemItem

class ModuleGroup(val groupPath: List<String>) {
  companion object {
    @JvmField
    val ARRAY_DATA_KEY: DataKey<Array<out ModuleGroup>> = DataKey.create("MODULE_GROUP_ARRAY")
  }
}

object ProjectRootsUtil {
  @JvmStatic
  fun findUnloadedModuleByContentRoot(file: VirtualFile, project: Project): String? =
    ModuleManager.getInstance(project).unloadedModuleDescriptions.firstOrNull { file in it.contentRoots }?.name
}

fun moduleContext(project: Project, element: Any?): Module? {
  val file = (element as? PsiFileSystemItem)?.virtualFile ?: element as? VirtualFile ?: return element as? Module
  return ModuleManager.getInstance(project).modules.firstOrNull { file in it.contentRoots }
}

fun moduleContexts(project: Project, elements: Array<out Any>): List<Module> = elements.mapNotNull { moduleContext(project, it) }.distinct()
