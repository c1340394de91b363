/*
 * Swing-side parts of the remote project view. The tree model starts without a root and wraps the
 * pane binding, and the JTree shows it through an async model. The other parts are a select-in
 * target, a visitor that carries a node id, and a singleton clipboard and delete provider.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.ide.CopyProvider
import com.intellij.ide.CutProvider
import com.intellij.ide.DeleteProvider
import com.intellij.ide.PasteProvider
import com.intellij.ide.SelectInTarget
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.TreeVisitor
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import javax.swing.JTree
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

// The backend's project tree as a Swing tree model.
class ThinClientTreeModel(private val binding: ThinClientProjectViewPaneBinding) : DefaultTreeModel(null) {
  fun invalidate() {}

  /**
   * Runs the action at once, on the calling thread.
   */
  fun runOrInvokeLater(action: () -> Unit) = action()

  fun refresh(paths: List<TreePath>, structure: Boolean) {}
}

class ThinClientProjectViewTree(private val project: Project, model: AsyncTreeModel) : JTree(model)

class ThinClientProjectViewSelectInTarget(private val pane: ThinClientProjectViewPane) : SelectInTarget {
  /**
   * The returned promise is already cancelled, so success handlers never run and callers never
   * receive a path.
   */
  fun selectIn(project: Project, file: VirtualFile, requestFocus: Boolean): Promise<TreePath> = Promises.cancelledPromise()
}

class ThinClientTreeVisitor(private val model: ThinClientProjectViewPaneModel, private val id: Int) : TreeVisitor {
  /**
   * Returns CONTINUE for every path, so a walk never stops on a match.
   */
  override fun visit(path: TreePath): TreeVisitor.Action = TreeVisitor.Action.CONTINUE
}

object ThinClientCopyPasteProvider : DeleteProvider, CopyProvider, CutProvider, PasteProvider {
  /**
   * A single set of node ids shared by every pane, because the provider is a singleton object.
   */
  val cutMarker: MutableSet<Int> = HashSet()

  /**
   * Returning false keeps delete actions disabled for every selection.
   */
  override fun canDeleteElement(dataContext: DataContext): Boolean = false

  override fun deleteElement(dataContext: DataContext) {}
}
