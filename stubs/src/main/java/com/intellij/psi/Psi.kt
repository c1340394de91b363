// Stand-in for the host platform's PSI of files and folders: an item over a file of the local file system; deleting
// it deletes the file (a folder with its contents).
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface PsiElement {
  val project: Project
  val containingFile: PsiFile?

  fun delete()
}

interface PsiFileSystemItem : PsiElement {
  val virtualFile: VirtualFile
  val name: String get() = virtualFile.name

  override fun delete() {
    virtualFile.toNioPath().toFile().deleteRecursively()
  }
}

interface PsiDirectory : PsiFileSystemItem {
  override val containingFile: PsiFile? get() = null
}

interface PsiFile : PsiFileSystemItem {
  override val containingFile: PsiFile get() = this
  val containingDirectory: PsiDirectory? get() = virtualFile.parent?.let { PsiManager.getInstance(project).findDirectory(it) }
}

class PsiManager(private val project: Project) {
  /**
   * Each call builds a new item; the platform reuses a cached one.
   */
  fun findFile(file: VirtualFile): PsiFile? = if (file.isDirectory) null else PsiFileImpl(project, file)

  fun findDirectory(file: VirtualFile): PsiDirectory? = if (file.isDirectory) PsiDirectoryImpl(project, file) else null

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PsiManager = project.getService(PsiManager::class.java)
  }
}

private data class PsiFileImpl(override val project: Project, override val virtualFile: VirtualFile) : PsiFile

private data class PsiDirectoryImpl(override val project: Project, override val virtualFile: VirtualFile) : PsiDirectory
