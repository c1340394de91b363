package com.jetbrains.thinclient.projectView.nodes

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

// A node of the backend's project tree.
abstract class ThinClientProjectViewNode(project: Project, val id: Int?, val virtualFile: VirtualFile?) :
  AbstractTreeNode<Int?>(project, id)
