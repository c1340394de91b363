// Stand-in for the host platform's AbstractTreeNode: a node of a tree view over a value, shown by its name.
package com.intellij.ide.util.treeView

import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable

abstract class AbstractTreeNode<T>(val project: Project, val value: T) : Navigatable {
  abstract val name: String

  override fun toString(): String = name
}
