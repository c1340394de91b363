// Stand-in for the host platform's tree models (called members only): an asynchronous model over a tree model,
// a visitor of tree paths, and the listener that restores a selection.
package com.intellij.ui.tree

import com.intellij.openapi.Disposable
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import javax.swing.event.TreeModelListener
import javax.swing.event.TreeSelectionEvent
import javax.swing.event.TreeSelectionListener
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath

fun interface TreeVisitor {
  enum class Action { INTERRUPT, CONTINUE, SKIP_CHILDREN, SKIP_SIBLINGS }

  fun visit(path: TreePath): Action
}

class AsyncTreeModel(private val model: TreeModel, showLoadingNode: Boolean, parent: Disposable) : TreeModel by model {
  /**
   * Visitor never runs: always resolves null, unlike the platform.
   */
  fun accept(visitor: TreeVisitor, allowLoading: Boolean): Promise<TreePath?> = Promises.resolvedPromise(null)
}

class RestoreSelectionListener : TreeSelectionListener {
  override fun valueChanged(event: TreeSelectionEvent) {}
}
