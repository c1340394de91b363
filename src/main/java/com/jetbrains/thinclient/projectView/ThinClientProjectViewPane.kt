/*
 * Shows a tree whose content, id, title, icon, weight, popup actions and drag-and-drop switch all
 * come from binding, inside the IDE's project view. A ThinClientTreeModel is wrapped in an
 * AsyncTreeModel, and a ThinClientProjectViewTree built by createComponent displays it. The
 * refresh and select methods need that tree, so createComponent must run first; it also publishes
 * the tree through treeProperty, which dispose clears. Selecting finds a node id by visiting the
 * async model and makes its path visible, falling back to the select-in target for a file.
 * Component names and keys come from decryptString, which decodes and caches entries of a string
 * table built once in the companion.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.ide.actions.OpenInRightSplitActionProvider
import com.intellij.ide.dnd.DnDManager
import com.intellij.ide.dnd.DnDSource
import com.intellij.ide.dnd.DnDTarget
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.DoubleClickListener
import com.intellij.ui.PopupHandler
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.TreeUIHelper
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.RestoreSelectionListener
import com.intellij.ui.tree.TreeVisitor
import com.intellij.util.OpenSourceUtil
import com.intellij.util.application
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.thinclient.projectView.dnd.ThinClientDnDSource
import com.jetbrains.thinclient.projectView.dnd.ThinClientDnDTarget
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.ToolTipManager
import javax.swing.tree.TreePath

/**
 * Implements ProjectViewPaneWithAsyncSelect, so a selection may finish after the call returns;
 * selectCB hands back a callback for that.
 */
class ThinClientProjectViewPane(val binding: ThinClientProjectViewPaneBinding) : AbstractProjectViewPane(binding.project), AbstractProjectViewPane.ProjectViewPaneWithAsyncSelect {
  private val myTreeModel: ThinClientTreeModel = ThinClientTreeModel(binding)
  /**
   * Passing this as the parent disposable ties the async model's lifetime to the pane.
   */
  private val myAsyncTreeModel: AsyncTreeModel = AsyncTreeModel(myTreeModel, true, this)
  /**
   * Created by the first createComponent call and reused on later calls.
   */
  private var myPanel: JComponent? = null

  val model: ThinClientTreeModel get() = myTreeModel
  val selectInTarget: ThinClientProjectViewSelectInTarget = ThinClientProjectViewSelectInTarget(this)

  /**
   * Holds the tree once createComponent has built it and holds null before that and after dispose,
   * so observers can react to the tree appearing or going away.
   */
  val treeProperty: Property<JTree?> = Property(null)

  override fun getId(): String = binding.model.id
  override fun getWeight(): Int = binding.model.weight

  override fun getTitle(): String = binding.model.name

  override fun getIcon(): Icon {
    return binding.model.icon?.fromModel() ?: AllIcons.Toolwindows.ToolWindowProject
  }

  /**
   * Every optional view setting of the base pane is reported as unsupported, so the project view
   * offers none of them for this pane.
   */
  override fun supportsManualOrder(): Boolean = false
  override fun supportsAbbreviatePackageNames(): Boolean = false
  override fun supportsCompactDirectories(): Boolean = false
  override fun supportsFlattenModules(): Boolean = false
  override fun supportsHideEmptyMiddlePackages(): Boolean = false
  override fun supportsShowExcludedFiles(): Boolean = false
  override fun supportsShowLibraryContents(): Boolean = false
  override fun supportsShowModules(): Boolean = false
  override fun supportsFoldersAlwaysOnTop(): Boolean = false
  override fun supportsSortByType(): Boolean = false
  override fun supportsSortByTime(): Boolean = false

  /**
   * The tree and its handlers are built only when myTree is null; later calls only restyle the
   * existing scroll pane, so listeners and shortcuts are never installed twice.
   */
  override fun createComponent(): JComponent {
    if (myTree == null) {
      myTree = ThinClientProjectViewTree(myProject, myAsyncTreeModel).apply {
        // The Swing component name is the pane id plus a suffix returned by decryptString.
        this.name = this@ThinClientProjectViewPane.id + decryptString(212726610 - 38853, -212726610 + 36075, 4045646513276L.toInt())
        this.isRootVisible = false
        this.showsRootHandles = true
        TreeUtil.installActions(this)
        ToolTipManager.sharedInstance().registerComponent(this)
        val projectTree = this
        // Only leaves open sources; returning false for a folder or for empty space leaves the
        // click to the tree's own handling.
        object : DoubleClickListener() {
          override fun onDoubleClick(event: MouseEvent): Boolean {
            val path = projectTree.getPathForLocation(event.x, event.y) ?: return false
            if (!projectTree.model.isLeaf(path.lastPathComponent)) return false
            OpenSourceUtil.openSourcesFrom(DataManager.getInstance().getDataContext(projectTree), true)
            return true
          }
        }.installOn(this)
      }

      // These steps read myTree, so they must follow the assignment above.
      initTreeHandlers()
      enableDnD()
      TreeUIHelper.getInstance().installTreeSpeedSearch(myTree)

      treeProperty.set(myTree)

      // Pressing the mouse moves keyboard focus into the tree, so the Escape and Enter shortcuts
      // registered on it take effect.
      myTree.addMouseListener(object : MouseAdapter() {
        override fun mousePressed(e: MouseEvent) {
          e.component.requestFocusInWindow()
        }
      })
      myTree.addTreeSelectionListener(RestoreSelectionListener())

      // The second argument, returned by decryptString, is the place name given to the popup menu.
      PopupHandler.installPopupMenu(tree, binding.model.popupActionGroup,
                                     decryptString(212726610 - 38856, 212726610 - 50911, 4045646513276L.toInt()))
    }

    // On repeat calls updateComponentTreeUI reapplies the current look and feel to the panel
    // already created.
    if (myPanel != null) {
      SwingUtilities.updateComponentTreeUI(myPanel!!)
    }
    else {
      myPanel = ScrollPaneFactory.createScrollPane(myTree)
    }

    return myPanel!!
  }

  /**
   * treeProperty is cleared before the base dispose, so observers drop the tree before the pane is
   * torn down.
   */
  override fun dispose() {
    treeProperty.set(null)
    super.dispose()
  }

  private fun initTreeHandlers() {
    // ESCAPE clears the cut marker
    object : DumbAwareAction() {
      override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
      }

      override fun actionPerformed(e: AnActionEvent) {
        ThinClientCopyPasteProvider.cutMarker.clear()
        updateFromRoot()
      }

      override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = ThinClientCopyPasteProvider.cutMarker.any()
      }
    }.registerCustomShortcutSet(CommonShortcuts.ESCAPE, tree)

    // ENTER navigates to the selected items
    object : DumbAwareAction() {
      override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
      }

      override fun actionPerformed(e: AnActionEvent) {
        binding.navigate(getNavigatableIDs(e), requestFocus = true)
      }

      override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = getNavigatableIDs(e).isNotEmpty()
      }
    }.registerCustomShortcutSet(CommonShortcuts.ENTER, tree)
  }

  /**
   * Base data is added first, and the same provider object then fills all four edit keys.
   * SELECTED_ITEM and VIRTUAL_FILE are set only for a single selection, because singleOrNull gives
   * null for zero or several. The file array is null rather than empty when no selected node has a
   * file. For example, with three nodes selected and two of them carrying files, both single keys
   * are null and the array holds two files.
   */
  override fun uiDataSnapshot(sink: DataSink) {
    super.uiDataSnapshot(sink)
    
    sink[PlatformDataKeys.DELETE_ELEMENT_PROVIDER] = ThinClientCopyPasteProvider
    sink[PlatformDataKeys.COPY_PROVIDER] = ThinClientCopyPasteProvider
    sink[PlatformDataKeys.CUT_PROVIDER] = ThinClientCopyPasteProvider
    sink[PlatformDataKeys.PASTE_PROVIDER] = ThinClientCopyPasteProvider
    
    val queriedNodes = getSelectedNodes()
    val queriedFiles = getSelectedVirtualFiles()
    sink[PlatformCoreDataKeys.SELECTED_ITEM] = queriedNodes.singleOrNull()
    sink[PlatformCoreDataKeys.SELECTED_ITEMS] = queriedNodes
    sink[CommonDataKeys.VIRTUAL_FILE] = queriedFiles.singleOrNull()
    sink[CommonDataKeys.VIRTUAL_FILE_ARRAY] = queriedFiles.ifEmpty { null }
    // Right-split is always offered; it navigates the same ids as Enter, but with sibling = true.
    sink[OpenInRightSplitActionProvider.DATA_KEY] = object : OpenInRightSplitActionProvider() {
      override fun canOpenInRightSplit(e: AnActionEvent): Boolean {
        return true
      }

      override fun openInRightSplit(e: AnActionEvent): Boolean {
        binding.navigate(getNavigatableIDs(e), requestFocus = true, sibling = true)
        return true
      }
    }
  }

  /**
   * Dragging is enabled only outside headless mode, only when the model allows it and only when a
   * registry flag whose key decryptString returns is on; any failed check leaves the tree without
   * drag-and-drop.
   */
  protected override fun enableDnD() {
    if (application.isHeadlessEnvironment) return
    if (!binding.model.dndEnabled) return
    if (!Registry.`is`(decryptString(877251510 + 29832, 877251510 + 40389, 94033136705474L.toInt()))) return

    myTree.dragEnabled = true
    val target: DnDTarget = ThinClientDnDTarget(this)
    val source: DnDSource = ThinClientDnDSource(this)
    // The same tree is registered as both the drag source and the drop target.
    DnDManager.getInstance().run {
      registerSource(source, myTree)
      registerTarget(target, myTree)
    }
  }

  /**
   * Returns the single instance created with the pane, so every select-in request goes through the
   * same object.
   */
  override fun createSelectInTarget(): ThinClientProjectViewSelectInTarget {
    return selectInTarget
  }

  /**
   * restoreExpandedPaths is ignored; both overloads only invalidate the model.
   */
  override fun updateFromRoot(restoreExpandedPaths: Boolean): ActionCallback {
    return updateFromRoot()
  }

  /**
   * Rejected before createComponent has built the tree; otherwise the invalidation is started and
   * DONE is returned without waiting for the reload.
   */
  fun updateFromRoot(): ActionCallback {
    if (myTree == null) return ActionCallback.REJECTED
    myTreeModel.invalidate()
    return ActionCallback.DONE
  }

  /**
   * Collects every path the async model has already loaded; allowLoading is false, so no new
   * children are fetched. All of them are then refreshed with structure set to false.
   */
  fun updatePresentationsFromRoot() {
    if (myTree == null) return
    myTreeModel.runOrInvokeLater {
      val paths = mutableListOf<TreePath>()
      myAsyncTreeModel.accept({
                                paths.add(it)
                                TreeVisitor.Action.CONTINUE
                              }, /* allowLoading = */ false).onSuccess {
        myTreeModel.refresh(paths, false)
      }
    }
  }

  /**
   * Only the path the visitor finds is refreshed; a null result means nothing matched and nothing
   * is refreshed. structure is passed on to myTreeModel.refresh unchanged.
   */
  fun refresh(visitor: TreeVisitor, allowLoading: Boolean, structure: Boolean) {
    myTreeModel.runOrInvokeLater {
      myAsyncTreeModel.accept(visitor, allowLoading).onSuccess {
        if (it != null) {
          myTreeModel.refresh(listOf(it), structure)
        }
      }
    }
  }

  /**
   * Same as selectCB, with the callback discarded.
   */
  fun select(element: Any?, file: VirtualFile?, requestFocus: Boolean) {
    selectCB(element, file, requestFocus)
  }

  /**
   * The node id is tried first; an element that is not a ThinClientProjectViewNode, or has a null
   * id, yields a cancelled promise that goes to onError. There a given file is selected through
   * selectInTarget, and without a file the callback is rejected. For example, a plain string
   * element passed together with a file behaves like a file selection.
   */
  fun selectCB(element: Any?, file: VirtualFile?, requestFocus: Boolean): ActionCallback {
    val selectCallback = ActionCallback()
    ((element as? ThinClientProjectViewNode)?.takeIf { it.id != null }?.let { node ->
      select(node.id!!, requestFocus)
    }
    ?: Promises.cancelledPromise()
    ).onSuccess {
      selectCallback.setDone()
    }.onError {
      file?.let {
        selectInTarget.selectIn(myProject, it, requestFocus).onSuccess {
          selectCallback.setDone()
        }.onError {
          selectCallback.setRejected()
        }
      }
      ?: selectCallback.setRejected()
    }
    return selectCallback
  }

  /**
   * The visitor matches the node with this id in binding.model; the debug text around id and
   * requestFocus is decoded only when debug logging is on.
   */
  fun select(id: Int, requestFocus: Boolean): Promise<TreePath> {
    val visitor = ThinClientTreeVisitor(binding.model, id)
    if (LOG.isDebugEnabled) {
      LOG.debug(decryptString(-1488693060 - 37254, 1488693060 + 40367, 138041737631958L.toInt()) + id +
                decryptString(-1488693060 - 37253, -1488693060 - 32601, 138041737631958L.toInt()) + requestFocus)
    }

    return select(visitor, requestFocus)
  }

  /**
   * Expands ancestors until the visitor's path is visible, then selects it; a null path leaves the
   * selection as it was, and focus moves only when requested.
   */
  fun select(visitor: TreeVisitor, requestFocus: Boolean): Promise<TreePath> {
    return TreeUtil.promiseMakeVisible(tree, visitor).onSuccess {
      if (it != null) {
        TreeUtil.selectPath(tree, it)
        if (requestFocus) {
          tree.requestFocus()
        }
      }
    }
  }

  /**
   * The base method keeps only the selected objects that are AbstractTreeNode instances.
   */
  private fun getSelectedNodes(): Array<AbstractTreeNode<*>> {
    return super.getSelectedNodes(AbstractTreeNode::class.java).toTypedArray()
  }
  
  /**
   * Nodes that are not ThinClientProjectViewNode or have no virtual file are skipped, so this can
   * be shorter than getSelectedNodes.
   */
  private fun getSelectedVirtualFiles(): Array<VirtualFile> {
    return getSelectedNodes().mapNotNull { (it as? ThinClientProjectViewNode)?.virtualFile }.toTypedArray()
  }

  /**
   * Holds a table of encoded strings and a parallel cache; decryptString decodes each entry the
   * first time it is requested.
   */
  private companion object {
    // Key table indexed by the low byte of an encoded string's first character.
    private val FIRST_CHAR_KEYS = intArrayOf(
      91, 175, 78, 25, 116, 217, 49, 192, 213, 203,
      140, 248, 66, 47, 214, 118, 121, 223, 99, 123,
      212, 226, 68, 93, 251, 167, 216, 90, 111, 249,
      225, 6, 204, 195, 205, 24, 253, 180, 72, 184,
      164, 2, 183, 50, 170, 31, 233, 146, 19, 148,
      189, 200, 104, 176, 252, 107, 29, 40, 150, 143,
      171, 215, 10, 206, 207, 246, 187, 92, 234, 244,
      87, 83, 247, 133, 60, 3, 7, 242, 80, 134,
      165, 76, 64, 138, 219, 128, 160, 174, 81, 21,
      65, 34, 115, 186, 63, 153, 181, 17, 154, 182,
      15, 114, 46, 235, 131, 168, 103, 89, 185, 122,
      67, 8, 156, 45, 152, 96, 232, 71, 105, 231,
      28, 230, 32, 33, 210, 16, 139, 102, 77, 132,
      100, 149, 97, 145, 172, 254, 229, 73, 30, 61,
      27, 42, 188, 221, 53, 38, 218, 23, 51, 74,
      163, 58, 227, 136, 48, 208, 94, 196, 26, 197,
      141, 69, 109, 55, 166, 177, 52, 158, 202, 101,
      240, 44, 127, 236, 198, 82, 108, 22, 239, 36,
      70, 199, 137, 124, 43, 98, 39, 119, 245, 201,
      75, 54, 151, 79, 162, 250, 243, 241, 14, 1,
      112, 125, 209, 155, 88, 129, 59, 41, 142, 157,
      11, 179, 86, 117, 135, 35, 84, 110, 194, 238,
      95, 190, 120, 126, 178, 169, 211, 228, 4, 85,
      5, 255, 161, 191, 12, 20, 130, 224, 113, 13,
      106, 37, 173, 220, 18, 144, 56, 0, 222, 9,
      159, 193, 147, 237, 57, 62
    )

    /**
     * Both arrays have 25 slots; decodedStrings starts all null and fills as entries are
     * requested.
     */
    private val encodedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    init {
      // Character j of a chunk is xored with seed xor chunkKeys[j % 7], so the key pattern repeats
      // every seven characters.
      val chunkKeys = intArrayOf(35, 58, 73, 15, 73, 89, 9)
      val strings = arrayOfNulls<String>(25)
      var count = 0
      // Each source holds length-prefixed chunks; the first chunk's length is given separately.
      for ((source, firstLength, seed) in listOf(Triple("", 7, 34), Triple("", 4, 51))) {
        var length = firstLength
        var offset = 0
        while (true) {
          val chars = source.substring(offset, offset + length).toCharArray()
          for (j in chars.indices) {
            chars[j] = (chars[j].code xor (seed xor chunkKeys[j % 7])).toChar()
          }
          strings[count++] = String(chars).intern()
          // After each chunk, the next character gives the length of the following chunk and is
          // then skipped; the loop stops once offset reaches the end of the source.
          offset += length
          if (offset >= source.length) break
          length = source[offset].code
          offset++
        }
      }
      encodedStrings = strings
      decodedStrings = arrayOfNulls(25)
    }

    private fun decryptString(selector: Int, mask: Int, key: Int): String {
      // The index comes from xoring selector and key with a fixed constant and keeping the low 16
      // bits; it must land within the 25 table entries.
      val index = (selector xor key xor 0xffff9ff2.toInt()) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // tableKey depends on the first encoded character. Both starting keys come from mask xor
        // key: even positions from its low byte, odd positions from its second byte, each minus
        // tableKey and wrapped into 0 to 255. For example, a low byte of 10 with a tableKey of 30
        // gives 10 - 30 = -20, then 236.
        val tableKey = FIRST_CHAR_KEYS[chars[0].code and 0xff]
        val mixed = mask xor key
        var evenKey = (mixed and 0xff) - tableKey
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - tableKey
        if (oddKey < 0) {
          oddKey += 256
        }
        // After each character, its position's key is rotated right by 3 within 8 bits and xored
        // with the decoded character, so each key depends on all earlier characters of the same
        // parity. For example, key 8 rotates to 1, and xor 'A' (65) gives 64.
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
