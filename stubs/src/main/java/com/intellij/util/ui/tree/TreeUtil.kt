// Stand-in for the host platform's TreeUtil (called members only).
package com.intellij.util.ui.tree

import com.intellij.ui.tree.TreeVisitor
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import javax.swing.JTree
import javax.swing.tree.TreePath

object TreeUtil {
  @JvmStatic
  fun installActions(tree: JTree) {}

  /**
   * Cancelled here; the platform reveals the visitor's path.
   */
  @JvmStatic
  fun promiseMakeVisible(tree: JTree, visitor: TreeVisitor): Promise<TreePath> = Promises.cancelledPromise()

  @JvmStatic
  fun selectPath(tree: JTree, path: TreePath) {
    tree.selectionPath = path
  }
}
