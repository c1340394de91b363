package com.jetbrains.thinclient.projectView.nodes

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.vfs.VirtualFile

// A node of the backend's project tree.
class ThinClientProjectViewNode(val id: Int?, val virtualFile: VirtualFile?) : AbstractTreeNode<Int?>(id)
