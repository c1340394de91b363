// Stand-in for the host platform's Project View: the project tree is a Swing tree model over the project folder,
// each node's user object a ProjectViewNode over the PSI item of a file or folder (folders first, then by name).
// refresh() brings the tree in step with the disk, inserting and removing nodes as files come and go.
package com.intellij.ide.projectView

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.util.PsiUtilCore
import java.nio.file.Path
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

abstract class ProjectViewNode<T : Any>(project: Project, value: T) : AbstractTreeNode<T>(project, value) {
  abstract val virtualFile: VirtualFile?
}

class PsiFileSystemItemNode(project: Project, item: PsiFileSystemItem) : ProjectViewNode<PsiFileSystemItem>(project, item) {
  override val virtualFile: VirtualFile get() = value.virtualFile

  override val name: String get() = value.name

  override fun navigate(requestFocus: Boolean) {
    if (!virtualFile.isDirectory) OpenFileDescriptor(project, virtualFile, 0).navigate(requestFocus)
  }
}

class ProjectView(private val project: Project) {
  val treeModel: DefaultTreeModel by lazy { DefaultTreeModel(createNode(VirtualFile(Path.of(project.basePath)))) }

  fun refresh() = refresh(treeModel.root as DefaultMutableTreeNode)

  private fun refresh(node: DefaultMutableTreeNode) {
    val files = filesOf(node)
    node.children().toList().map { it as DefaultMutableTreeNode }.filter { fileOf(it) !in files }.forEach { treeModel.removeNodeFromParent(it) }
    files.forEachIndexed { index, file ->
      val child = node.children().toList().map { it as DefaultMutableTreeNode }.firstOrNull { fileOf(it) == file }
      if (child == null) treeModel.insertNodeInto(createNode(file), node, index) else refresh(child)
    }
  }

  private fun createNode(file: VirtualFile): DefaultMutableTreeNode =
    DefaultMutableTreeNode(PsiFileSystemItemNode(project, PsiUtilCore.findFileSystemItem(project, file)!!)).also { node ->
      filesOf(node).forEach { node.add(createNode(it)) }
    }

  private fun filesOf(node: DefaultMutableTreeNode): List<VirtualFile> =
    fileOf(node).children.sortedWith(compareBy({ !it.isDirectory }, { it.name }))

  private fun fileOf(node: DefaultMutableTreeNode): VirtualFile = (node.userObject as PsiFileSystemItemNode).virtualFile

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ProjectView = project.getService(ProjectView::class.java)
  }
}
