/*
 * Three maps hold the state. ids and nodes map each tree node to a number and back, and expanded
 * holds the nodes whose children are sent. Apart from the constructor, the code that changes them
 * runs on a single-thread dispatcher. Tree-model events and the client's requests both switch to
 * that dispatcher and then call push, which writes a node's model entry and recurses into its
 * children, or forget, which removes an id and everything under it. Ids count up from zero and are
 * never reused.
 */
package com.jetbrains.rdserver.projectView

import com.intellij.ide.projectView.ProjectView
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.codeWithMe.model.ProjectViewNodeModel
import com.jetbrains.codeWithMe.model.RdProjectViewNavigation
import com.jetbrains.codeWithMe.model.projectViewModel
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.core.protocolModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.net.URI
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.tree.DefaultMutableTreeNode

// Shows a client the host's project tree (per-client project service): the root and the children of the nodes the
// client expands go to the client's project-view model, and follow the tree's changes (pushed off the event thread,
// in order); the client's expand and navigate requests are answered.
class BackendProjectViewPaneBinding(session: ClientProjectSession) : LifetimedService() {
  /**
   * A child named by a tree event, with its index in the parent's child list at the time of the
   * event.
   */
  class ChildInfo(val index: Int, val node: Any)

  private val treeModel = ProjectView.getInstance(session.project).treeModel
  private val model = session.protocolModel.projectViewModel

  /**
   * One task runs at a time, which is why expanded and nextId can be plain fields without a lock.
   */
  @OptIn(ExperimentalCoroutinesApi::class)
  private val syncDispatcher = Dispatchers.Default.limitedParallelism(1)
  /**
   * ids and nodes are inverse maps: idOf writes both and forget removes both, so a node keeps one
   * id until it is forgotten.
   */
  private val ids = ConcurrentHashMap<Any, Int>()
  private val nodes = ConcurrentHashMap<Int, Any>()
  /**
   * A node that is not in this set is sent with null children rather than with its list.
   */
  private val expanded = HashSet<Any>()
  private var nextId = 0

  init {
    val listener = object : TreeModelListener {
      override fun treeNodesChanged(e: TreeModelEvent) =
        sync { TreeNodesChangedTask(this@BackendProjectViewPaneBinding, e.treePath.lastPathComponent, isLeaf(e), children(e)).run() }

      override fun treeNodesInserted(e: TreeModelEvent) =
        sync { TreeNodesInsertedTask(this@BackendProjectViewPaneBinding, e.treePath.lastPathComponent, isLeaf(e), children(e)).run() }

      override fun treeNodesRemoved(e: TreeModelEvent) =
        sync { TreeNodesRemovedTask(this@BackendProjectViewPaneBinding, e.treePath.lastPathComponent, isLeaf(e), children(e)).run() }

      override fun treeStructureChanged(e: TreeModelEvent) =
        sync { TreeStructureChangedTask(this@BackendProjectViewPaneBinding, e.treePath?.lastPathComponent).run() }
    }
    // The listener is added only if the lifetime is still alive, and it is removed when the
    // lifetime ends.
    serviceLifetime.bracketIfAlive({ treeModel.addTreeModelListener(listener) }, { treeModel.removeTreeModelListener(listener) })
    model.expandById.setSuspend { _, id -> BackendProjectViewPaneBindingExpandByIdAction(this, id)() }
    model.expandByPath.setSuspend { _, path -> BackendProjectViewPaneBindingExpandByPathAction(this, path)() }
    model.expandByFileId.setSuspend { _, fileId -> BackendProjectViewPaneBindingExpandByRdFileIdAction(this, fileId)() }
    model.navigate.setSuspend { _, navigation -> BackendProjectViewPaneBindingNavigateAction(this, navigation)() }
    // The root is marked expanded before the first push, so the client gets the top level at once
    // instead of a collapsed root.
    expanded += treeModel.root
    sync { startSyncingSuspending(treeModel.root) }
  }

  /**
   * An event with no child indices concerns the node itself; otherwise only the listed children
   * are sent again. In both cases a node is sent again only if it already has an id.
   */
  suspend fun treeNodesChangedBackground(node: Any?, isLeaf: Boolean, children: List<ChildInfo>) = onSyncThread {
    if (children.isEmpty()) node?.let { pushIfShown(it, isLeaf) } else children.forEach { pushIfShown(it.node) }
  }

  suspend fun treeNodesInsertedBackground(node: Any?, isLeaf: Boolean, children: List<ChildInfo>) = onSyncThread {
    node?.let { pushIfShown(it, isLeaf) }
  }

  /**
   * Removed children, and every id under them, are forgotten before the parent is sent again, so
   * the parent's new child list never names a dropped id.
   */
  suspend fun treeNodesRemovedBackground(node: Any?, isLeaf: Boolean, children: List<ChildInfo>) = onSyncThread {
    children.forEach { child -> ids[child.node]?.let { forget(it) } }
    node?.let { pushIfShown(it, isLeaf) }
  }

  /**
   * When the root is already known, its old children are forgotten before everything is pushed
   * again from the root.
   */
  suspend fun startSyncingSuspending(root: Any) = onSyncThread {
    ids[root]?.let { id -> model.nodes[id]?.children?.forEach { forget(it) } }
    push(root)
  }

  suspend fun waitTreeModelReady() = withContext(syncDispatcher) { WaitTreeModelReadyTask()(this) }

  suspend fun expandByIdSuspending(id: Int) = onSyncThread { expand(checkNotNull(nodes[id]) { "No node $id" }) }

  suspend fun expandByIdSuspending(fileId: RdFileId): Int = expandByPathSuspending(Path.of(URI(fileId.url)).toString())

  /** Expands the nodes down to the file or folder at the path; answers its node's id. */
  suspend fun expandByPathSuspending(path: String): Int = onSyncThread {
    // Each turn expands the current node and moves down one level. For /p/src/A.kt on a system
    // whose separator is /, a child for /p/src matches because the path starts with "/p/src/", but
    // /p/srcx does not. Only ancestors are expanded, not the target itself. A level with no
    // matching child throws IllegalStateException.
    var node = treeModel.root
    while (fileOf(node)?.path != path) {
      expand(node)
      node = childrenOf(node).firstOrNull { child ->
        fileOf(child)?.path?.let { path == it || path.startsWith(it + File.separator) } == true
      } ?: error("No node of $path")
    }
    idOf(node)
  }

  suspend fun navigateSuspending(navigation: RdProjectViewNavigation) {
    // Nodes are looked up on the sync dispatcher, and the navigate calls are then made on the EDT.
    val targets = onSyncThread { getNodes(navigation.ids) }
    withContext(Dispatchers.EDT) { targets.forEach { it.navigate(navigation.requestFocus) } }
  }

  /** The project-view nodes of the given ids. */
  fun getNodes(nodeIds: List<Int>): List<AbstractTreeNode<*>> =
    nodeIds.mapNotNull { (nodes[it] as? DefaultMutableTreeNode)?.userObject as? AbstractTreeNode<*> }

  private fun sync(task: suspend () -> Unit) {
    // The task runs in the service's scope, so pending tasks are cancelled when the lifetime ends;
    // the caller does not wait.
    serviceLifetime.coroutineScope.launch(syncDispatcher) { task() }
  }

  private suspend fun <T> onSyncThread(action: () -> T): T = withContext(syncDispatcher) { action() }

  private fun isLeaf(e: TreeModelEvent): Boolean = treeModel.isLeaf(e.treePath.lastPathComponent)

  private fun children(e: TreeModelEvent): List<ChildInfo> =
    e.childIndices?.indices?.map { ChildInfo(e.childIndices[it], e.children[it]) } ?: emptyList()

  private fun expand(node: Any) {
    // Only the first expansion of a node pushes it; later calls for the same node do nothing.
    if (expanded.add(node)) push(node)
  }

  private fun pushIfShown(node: Any, isLeaf: Boolean = treeModel.isLeaf(node)) {
    // A node without an id was never sent, so a change to it is skipped; it gets sent once its
    // parent is expanded.
    if (ids.containsKey(node)) push(node, isLeaf)
  }

  /**
   * Pushes the whole shown subtree: every child of an expanded node gets an id and an entry, but
   * only expanded children list their own children. The entry is written only when it differs from
   * the one already held.
   */
  private fun push(node: Any, isLeaf: Boolean = treeModel.isLeaf(node)) {
    val id = idOf(node)
    val children = if (node in expanded) childrenOf(node) else null
    val nodeModel = ProjectViewNodeModel(node.toString(), isLeaf, children?.map { idOf(it) })
    if (model.nodes[id] != nodeModel) model.nodes[id] = nodeModel
    children?.forEach { push(it) }
  }

  private fun forget(id: Int) {
    // Reads the child ids from the model entry, which is removed first so its list can still be
    // used, then recurses.
    model.nodes.remove(id)?.children?.forEach { forget(it) }
    nodes.remove(id)?.let {
      ids.remove(it)
      expanded.remove(it)
    }
  }

  /**
   * Hands out 0, 1, 2 and so on in first-seen order and records the reverse entry at the same
   * time.
   */
  private fun idOf(node: Any): Int = ids.getOrPut(node) { nextId++.also { nodes[it] = node } }

  private fun childrenOf(node: Any): List<Any> = (0 until treeModel.getChildCount(node)).map { treeModel.getChild(node, it) }

  /**
   * Null for a node that does not wrap a project-view node with a file; expandByPathSuspending
   * never stops on such a node.
   */
  private fun fileOf(node: Any) = ((node as? DefaultMutableTreeNode)?.userObject as? ProjectViewNode<*>)?.virtualFile

  companion object {
    fun getInstance(session: ClientProjectSession): BackendProjectViewPaneBinding =
      session.getService(BackendProjectViewPaneBinding::class.java)
  }
}
