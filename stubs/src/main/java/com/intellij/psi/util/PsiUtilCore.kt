// Stand-in for the host platform's PsiUtilCore: the PSI item of a file or folder.
package com.intellij.psi.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager

object PsiUtilCore {
  @JvmStatic
  fun findFileSystemItem(project: Project?, file: VirtualFile?): PsiFileSystemItem? {
    if (project == null || file == null) return null
    val psiManager = PsiManager.getInstance(project)
    return if (file.isDirectory) psiManager.findDirectory(file) else psiManager.findFile(file)
  }
}
