/*
 * Publishes a remote client's project-view selection into the action data sink, so backend actions
 * can see the selected nodes, files, PSI elements and modules. Nothing is published unless the
 * snapshot carries both a project session and a project-view selection. Nodes are resolved once,
 * but psiItems recomputes file-system items on every call, and most keys are registered lazily so
 * the work happens only when an action asks for them. Clipboard and delete providers are offered
 * only when the client's permission manager reports file write access.
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.ide.CopyPasteDelegator
import com.intellij.ide.DeleteProvider
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.impl.ModuleGroup
import com.intellij.ide.projectView.impl.ProjectRootsUtil
import com.intellij.ide.projectView.impl.moduleContext
import com.intellij.ide.projectView.impl.moduleContexts
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.module.ModuleGrouper
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.module.UnloadedModuleDescription
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ui.configuration.actions.ModuleDeleteProvider
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.rdserver.actions.BackendActionDataProvider
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.projectView.BackendIdeView
import javax.swing.JPanel

class BackendProjectViewDataProvider : BackendActionDataProvider {
  override fun dataSnapshot(sink: DataSink, snapshot: DataSnapshot) {
    val clientProjectSession = snapshot[BackendDataKeys.PROJECT_SESSION] ?: return
    val projectViewSelection: BackendProjectViewSelection = snapshot[BackendDataKeys.PROJECT_VIEW_SELECTION] ?: return
    // Nodes that are not project-view nodes are dropped, and an empty result becomes null, so
    // every key below yields null rather than an empty array.
    val nodes = projectViewSelection.getNodes(clientProjectSession).filterIsInstance<ProjectViewNode<*>>().takeIf { it.isNotEmpty() }

    fun psiItems(): List<PsiFileSystemItem>? {
      return nodes?.mapNotNull { findPsiFileSystemItem(it) }?.takeIf { it.isNotEmpty() }
    }

    val currentProject = clientProjectSession.project
    // The delegator needs a Swing component, so a new empty panel is passed; the selection comes
    // from psiItems, not from this panel.
    val component = JPanel()

    val delegator = object : CopyPasteDelegator(currentProject, component) {
      // Overridden so copy, cut and paste act on the client's selection; an empty selection gives
      // an empty array.
      override fun getSelectedElements(dataContext: DataContext): Array<PsiFileSystemItem> {
        return psiItems()?.toTypedArray() ?: emptyArray()
      }
    }
    sink[LangDataKeys.IDE_VIEW] = BackendIdeView { psiItems() }

    sink[PlatformDataKeys.COPY_PROVIDER] = withCheckingPermissions(clientProjectSession) { delegator.getCopyProvider() }
    sink[PlatformDataKeys.CUT_PROVIDER] = withCheckingPermissions(clientProjectSession) { delegator.getCutProvider() }
    sink[PlatformDataKeys.PASTE_PROVIDER] = withCheckingPermissions(clientProjectSession) { delegator.getPasteProvider() }
    // The explicit type argument lets both branches unify as DeleteProvider. The choice is made
    // while the snapshot is built, not when delete runs.
    sink[PlatformDataKeys.DELETE_ELEMENT_PROVIDER] = withCheckingPermissions<DeleteProvider>(clientProjectSession) {
      val fileSystemItems = psiItems() ?: emptyList()
      val moduleContexts = moduleContexts(clientProjectSession.project, fileSystemItems.toTypedArray())
      val unloadedModules = getUnloadedModules(clientProjectSession.project, fileSystemItems)
      // Selections touching loaded or unloaded modules are deleted as modules
      if (moduleContexts.isNotEmpty() || unloadedModules.isNotEmpty()) {
        ModuleDeleteProvider.getInstance()
      }
      else {
        BackendProjectViewDeleteElementProvider
      }
    }
    // Set only when exactly one node is selected; with two nodes selected it is null.
    sink[PlatformCoreDataKeys.SELECTED_ITEM] = nodes?.singleOrNull()
    sink[PlatformCoreDataKeys.SELECTED_ITEMS] = nodes?.toTypedArray()
    sink.lazy(CommonDataKeys.NAVIGATABLE_ARRAY) { nodes?.toTypedArray() }
    sink.lazy(PlatformDataKeys.VIRTUAL_FILE_ARRAY) { psiItems()?.map { it.virtualFile }?.toTypedArray() }
    sink.lazy(CommonDataKeys.VIRTUAL_FILE) { psiItems()?.firstOrNull()?.virtualFile }
    sink.lazy(LangDataKeys.PSI_ELEMENT_ARRAY) { nodes?.mapNotNull { it.value as? PsiElement }?.toTypedArray() }
    sink.lazy(LangDataKeys.PSI_ELEMENT) { nodes?.firstNotNullOfOrNull { it.value as? PsiElement } }
    // Prefers the first selected directory, otherwise the directory containing the first selected
    // file; selecting a.kt together with directory src gives src.
    sink.lazy(LangDataKeys.PASTE_TARGET_PSI_ELEMENT) {
      psiItems()?.filterIsInstance<PsiDirectory>()?.firstOrNull()
      ?: psiItems()?.firstNotNullOfOrNull { (it as? PsiFile)?.containingDirectory }
    }
    // A module is reported only when all resolvable items map to one distinct module; items that
    // belong to no module are skipped by mapNotNull.
    sink.lazy(PlatformCoreDataKeys.MODULE) { psiItems()?.mapNotNull { ModuleUtilCore.findModuleForPsiElement(it) }?.distinct()?.singleOrNull() }
    sink.lazy(LangDataKeys.MODULE_CONTEXT) {
      val node = nodes?.singleOrNull() ?: return@lazy null
      moduleContext(clientProjectSession.project, node.value)
    }
    sink.lazy(LangDataKeys.MODULE_CONTEXT_ARRAY) {
      moduleContexts(clientProjectSession.project, nodes?.mapNotNull { it.value }?.toTypedArray() ?: arrayOf()).toTypedArray()
    }
    // This key ignores the selection: it holds one group per module in the project, each keyed by
    // that module's file path.
    sink.lazy(ModuleGroup.ARRAY_DATA_KEY) {
      val grouper = ModuleGrouper.instanceFor(clientProjectSession.project)

      grouper.allModules.map { module ->
        ModuleGroup(listOf(module.moduleFilePath))
      }.toTypedArray()
    }
  }

  /**
   * Without write access the getter is never called and the key receives null, so actions find no
   * provider.
   */
  private fun <T> withCheckingPermissions(session: ClientProjectSession, getter: () -> T): T? {
    val permissionManager = ClientPermissionManager.getInstance(session)
    if (!permissionManager.hasFileWriteAccess()) {
      return null
    }
    return getter()
  }

  /**
   * Keeps only selected directories that are content roots of unloaded modules, mapped to those
   * modules' descriptions; files, other directories and names without a description are skipped.
   */
  private fun getUnloadedModules(project: Project, psiItems: List<PsiFileSystemItem>): List<UnloadedModuleDescription> {
    return psiItems.filterIsInstance<PsiDirectory>().mapNotNull {
      val moduleName: String = ProjectRootsUtil.findUnloadedModuleByContentRoot(it.virtualFile, project) ?: return@mapNotNull null
      ModuleManager.getInstance(project).getUnloadedModuleDescription(moduleName)
    }
  }

  /**
   * Resolves in this order: a value that is itself a file-system item, then the containing file of
   * a PSI value, then the PSI item for the node's virtual file. A PSI value without a containing
   * file returns null and does not fall through to the later steps.
   */
  private fun findPsiFileSystemItem(node: AbstractTreeNode<*>): PsiFileSystemItem? {
    (node.value as? PsiFileSystemItem)?.let { return it }
    (node.value as? PsiElement)?.let { return it.containingFile }
    val projectViewNode = node as? ProjectViewNode<*>
    val file = projectViewNode?.virtualFile ?: return null

    return PsiUtilCore.findFileSystemItem(projectViewNode.project, file)
  }
}
