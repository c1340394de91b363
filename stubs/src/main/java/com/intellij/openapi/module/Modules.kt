// Stand-in for the host platform's modules: a project's modules (none unless added), each with its content roots,
// and the descriptions of unloaded ones; a module is found for a PSI element under one of its roots.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import java.util.concurrent.CopyOnWriteArrayList

class Module(val project: Project, val name: String, val moduleFilePath: String, val contentRoots: List<VirtualFile>)

class UnloadedModuleDescription(val name: String, val contentRoots: List<VirtualFile>)

class ModuleManager(private val project: Project) {
  val modules: MutableList<Module> = CopyOnWriteArrayList()
  val unloadedModuleDescriptions: MutableList<UnloadedModuleDescription> = CopyOnWriteArrayList()

  fun getUnloadedModuleDescription(moduleName: String): UnloadedModuleDescription? =
    unloadedModuleDescriptions.firstOrNull { it.name == moduleName }

  fun disposeModule(module: Module) {
    modules -= module
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ModuleManager = project.getService(ModuleManager::class.java)
  }
}

object ModuleUtilCore {
  @JvmStatic
  fun findModuleForPsiElement(element: PsiElement): Module? {
    val path = ((element as? PsiFileSystemItem) ?: element.containingFile)?.virtualFile?.toNioPath() ?: return null
    // The first module whose content root holds the path wins, unlike the host, which looks the
    // module up in its file index.
    return ModuleManager.getInstance(element.project).modules.firstOrNull { module -> module.contentRoots.any { path.startsWith(it.toNioPath()) } }
  }
}

class ModuleGrouper(private val project: Project) {
  val allModules: List<Module> get() = ModuleManager.getInstance(project).modules

  companion object {
    @JvmStatic
    fun instanceFor(project: Project): ModuleGrouper = ModuleGrouper(project)
  }
}
