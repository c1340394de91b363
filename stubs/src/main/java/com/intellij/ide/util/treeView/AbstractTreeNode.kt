// Stand-in for the host platform's AbstractTreeNode: a node of a tree view holding a value.
package com.intellij.ide.util.treeView

abstract class AbstractTreeNode<T>(val value: T)
