/*
 * Builds the popup-menu model sent to a client for the Alt+Enter intentions menu in a client
 * project session, and serves that client's execute, preview and submenu-expand requests.
 * createModel turns the cached intentions into model items, gives each converted action a fresh id
 * from a counter shared by all instances, and records the id-to-action mapping in two per-instance
 * maps. Later requests from the client refer only to those ids. Execution and preview go ahead
 * only while the request lifetime, project and editor are alive and the action is usable in the
 * current dumb-mode context, and both read the PSI file with documents committed.
 */
package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.intention.CustomizableIntentionAction
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.IntentionActionDelegate
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInsight.intention.impl.CachedIntentions
import com.intellij.codeInsight.intention.impl.IntentionActionWithTextCaching
import com.intellij.codeInsight.intention.impl.ShowIntentionActionsHandler
import com.intellij.codeInsight.intention.impl.preview.IntentionPreviewComputable
import com.intellij.codeInspection.actions.RunInspectionIntention
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ReadConstraint
import com.intellij.openapi.application.constrainedReadAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.Cancellation
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.rd.util.setSuspendPreserveClientId
import com.intellij.openapi.util.Iconable
import com.intellij.psi.util.PsiUtilBase
import com.jetbrains.ide.model.popups.RdCustomizableIntentionActionProperties
import com.jetbrains.ide.model.popups.RdDefaultPopupWindowContext
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import com.jetbrains.ide.model.popups.RdPopupMenuItemKind
import com.jetbrains.ide.model.popups.RdPopupMenuItemPriority
import com.jetbrains.ide.model.popups.RdPopupMenuModel
import com.jetbrains.ide.model.popups.RdPopupMenuModelItem
import com.jetbrains.ide.model.popups.RdPopupMenuModelItems
import com.jetbrains.ide.model.popups.RdPopupSubmenuModel
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.ui.util.getStringPresentation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdserver.toRichAttributedText
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.Icon

/**
 * One instance serves one editor in one session; nothing in this class removes entries from its id
 * maps, so they grow with every conversion, including each submenu expansion.
 */
class AltEnterMenu(private val session: ClientProjectSession, private val editor: Editor) {

  companion object {
    /**
     * Seven key values, cycled by character position (j % 7) when unpackStrings unmasks a segment.
     */
    private val STRING_KEYS = intArrayOf(11, 21, 109, 67, 94, 106, 7)

    /**
     * Holds 256 entries, so any low byte of an entry's first character indexes it; the chosen
     * value is subtracted from both running keys in decode.
     */
    private val DECODE_SHIFTS = intArrayOf(
      153, 115, 253, 99, 98, 95, 237, 110, 241, 184,
      57, 210, 111, 44, 232, 142, 216, 217, 43, 109,
      238, 81, 112, 229, 82, 74, 230, 204, 255, 172,
      94, 183, 80, 243, 123, 45, 178, 240, 87, 96,
      78, 72, 60, 63, 192, 19, 186, 222, 48, 93,
      36, 162, 185, 59, 113, 29, 11, 97, 100, 122,
      40, 108, 65, 51, 233, 207, 53, 225, 101, 176,
      163, 91, 30, 228, 132, 158, 5, 46, 165, 20,
      83, 12, 136, 54, 107, 239, 4, 242, 211, 0,
      236, 151, 31, 154, 202, 187, 17, 67, 248, 140,
      126, 244, 128, 191, 159, 10, 124, 73, 79, 249,
      26, 24, 47, 71, 25, 205, 75, 212, 143, 198,
      114, 219, 170, 125, 231, 149, 156, 200, 116, 250,
      137, 23, 220, 171, 13, 157, 58, 32, 155, 196,
      2, 218, 55, 62, 37, 16, 254, 167, 227, 3,
      52, 160, 168, 213, 129, 88, 246, 190, 203, 235,
      177, 139, 28, 50, 76, 68, 9, 6, 92, 166,
      77, 161, 179, 226, 106, 208, 105, 221, 119, 27,
      130, 89, 251, 61, 181, 39, 131, 121, 1, 69,
      133, 66, 8, 35, 182, 120, 180, 169, 164, 49,
      18, 147, 173, 214, 117, 215, 21, 174, 188, 135,
      144, 247, 104, 14, 175, 252, 70, 127, 209, 150,
      223, 103, 22, 134, 34, 195, 234, 42, 224, 85,
      38, 84, 141, 145, 206, 102, 152, 201, 146, 64,
      90, 197, 148, 33, 118, 194, 199, 41, 138, 245,
      7, 15, 189, 86, 193, 56
    )

    /**
     * encodedStrings is filled in order by unpackStrings, and decodedStrings caches decode results
     * at the same index; both have 20 slots, so every index used must stay below 20.
     */
    private val encodedStrings = arrayOfNulls<String>(20)
    private val decodedStrings = arrayOfNulls<String>(20)

    init {
      // The first call starts at slot 0 and returns the next free slot, where the second call
      // continues, so both packed inputs fill one contiguous table, each with its own
      // first-segment length and mask.
      val count = unpackStrings("", 7, 104, 0)
      unpackStrings("", 31, 57, count)
    }

    // Splits the length-prefixed segments of the packed data and unmasks each one into the string table.
    private fun unpackStrings(data: String, firstLength: Int, mask: Int, start: Int): Int {
      // pos starts at -1 so the pre-increment puts the first segment at offset 0; on later rounds
      // the same increment skips the length character read at the end of the previous round.
      var index = start
      var length = firstLength
      var pos = -1
      while (true) {
        pos++
        val chars = data.substring(pos, pos + length).toCharArray()
        for (j in chars.indices) {
          // Each character is XORed with the call's mask combined with the position's key.
          chars[j] = (chars[j].code xor (mask xor STRING_KEYS[j % 7])).toChar()
        }
        encodedStrings[index++] = String(chars).intern()
        pos += length
        // Stops when the read position reaches the end of the data and returns the next free slot.
        if (pos >= data.length) return index
        // The character right after a segment gives the next segment's length, e.g. a first length
        // of 7 reads offsets 0..6, then takes the length from offset 7 and starts the next segment
        // at 8.
        length = data[pos].code
      }
    }

    // Decodes an entry of the string table once and caches the result.
    private fun decode(first: Int, seed: Int, key: Int): String {
      // Only the low 16 bits of the combined value form the table index.
      val index = (first xor key xor 0xffffec9b.toInt()) and 0xffff
      // Each entry is decoded at most once; later calls return the cached string.
      decodedStrings[index]?.let { return it }
      val chars = encodedStrings[index]!!.toCharArray()
      val shift = DECODE_SHIFTS[chars[0].code and 0xff]
      // seed XOR key supplies two starting keys: its low byte for even positions and its second
      // byte for odd positions, each lowered by the shift and wrapped into 0..255, e.g. a byte of
      // 10 with a shift of 30 gives -20, then 236.
      val mixed = seed xor key
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // The key is rotated right by 3 bits within a byte and XORed with the character just
          // decoded, so each key depends on the earlier characters of the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[index] = decoded
      return decoded
    }

    private val LOG = Logger.getInstance(AltEnterMenu::class.java)

    /**
     * Lives in the companion, so ids are unique across all menus in the process; incrementAndGet
     * makes the first id 1.
     */
    private val idCounter = AtomicInteger()
  }

  /**
   * itemsById holds only top-level items from CachedIntentions and is used for submenu expansion
   * and fix offsets; actionsById holds every converted action, including option and submenu items,
   * and is what execute and preview look up.
   */
  private val itemsById = LinkedHashMap<Int, IntentionActionWithTextCaching>()
  private val actionsById = LinkedHashMap<Int, IntentionAction>()

  fun createModel(lifetime: Lifetime, cachedIntentions: CachedIntentions): RdPopupMenuModel {
    val model = RdPopupMenuModel(emptyList(), RdDefaultPopupWindowContext(), null, true, true)
    val convertedItems = convertItems(cachedIntentions, session)
    model.items.set(RdPopupMenuModelItems(convertedItems, 0, 0))
    // The execute and preview handlers are bound before isPrepared is set, so the client cannot
    // send requests to an unbound handler.
    model.executeItem.setSuspendPreserveClientId { itemLifetime, id -> executeItem(itemLifetime, id) }
    model.previewItem.setSuspendPreserveClientId { itemLifetime, id -> previewItem(itemLifetime, id) }

    // Each expansion request looks up a top-level item and converts its option actions again under
    // new ids, which are added to actionsById. The submenu gets only an execute handler and no
    // preview handler. Ids that are not top-level, such as submenu items, only produce a debug
    // message.
    model.expandSubmenu.viewNotNull(lifetime) { _, expandRequest ->
      val item = itemsById[expandRequest.expandedItem]
      if (item != null) {
        LOG.debug(decode(834129480 + 8312, -834129480 - -14377, 65892554113621L.toInt()) + expandRequest.expandedItem)
        val submenu = RdPopupSubmenuModel(null, true, true)
        submenu.items.set(RdPopupMenuModelItems(convertItems(item.optionActions, session), 0, 0))
        submenu.executeItem.setSuspendPreserveClientId { itemLifetime, id -> executeItem(itemLifetime, id) }
        submenu.isPrepared.set(true)
        expandRequest.submenu.set(submenu)
      }
      else {
        LOG.debug(decode(834129480 + 8342, -834129480 - 2881, 65892554113621L.toInt()) + expandRequest.expandedItem)
      }
    }

    // Marks the model ready only after items and handlers are in place.
    model.isPrepared.set(true)
    return model
  }

  /**
   * Returns true when the id is unknown or the lifetime, project or editor is gone. It returns
   * false when dumb mode blocks the action or no PSI file is found, and otherwise returns the UI
   * helper's result.
   */
  private suspend fun executeItem(lifetime: Lifetime, id: Int): Boolean {
    val action = actionsById[id] ?: return true
    // Hints are hidden first, even when a later check stops the request.
    HintManager.getInstance().hideAllHints()

    if (lifetime.isNotAlive) return true

    if (session.project.isDisposed) {
      return true
    }

    if (editor.isDisposed) {
      return true
    }

    if (!DumbService.getInstance(session.project).isUsableInCurrentContext(action)) {
      return false
    }

    // Waits until the project's documents are committed before resolving the editor's PSI file.
    val file = constrainedReadAction(ReadConstraint.withDocumentsCommitted(session.project)) {
      PsiUtilBase.getPsiFileInEditor(editor, session.project)
    } ?: return false
    // The invocation is wrapped in a marker token for the action and runs inside a non-cancelable
    // section.
    return BackendFeelLuckyUiHelper.getInstance(session.appSession).executeWithUiInteractionMarker(IntentionActionFeelLuckyUiMarker.createToken(action)) {
      Cancellation.withNonCancelableSection().use {
        ShowIntentionActionsHandler.chooseActionAndInvoke(file, editor, action, action.text)
      }
    }
  }

  /**
   * Mirrors the guards of executeItem but returns null for every failed check.
   */
  private suspend fun previewItem(lifetime: Lifetime, id: Int): RdIntentionPreviewInfo? {
    val action = actionsById[id] ?: return null
    HintManager.getInstance().hideAllHints()

    if (lifetime.isNotAlive) return null

    if (session.project.isDisposed) {
      return null
    }

    if (editor.isDisposed) {
      return null
    }

    if (!DumbService.getInstance(session.project).isUsableInCurrentContext(action)) {
      return null
    }

    return constrainedReadAction(ReadConstraint.withDocumentsCommitted(session.project)) {
      val file = PsiUtilBase.getPsiFileInEditor(editor, session.project) ?: return@constrainedReadAction null
      // Submenu items have no entry in itemsById, so their preview uses -1 as the fix offset.
      val fixOffset = itemsById[id]?.fixOffset ?: -1
      val previewInfo = IntentionPreviewComputable(session.project, action, file, editor, fixOffset).call()
      val converted = previewInfo.toRd()
      // When the preview has no client form, it is only traced, with its class name and value, and
      // null is returned.
      if (converted == null) {
        if (LOG.isTraceEnabled) {
          LOG.trace(
            decode(-103152090 - -13377, 103152090 - 4994, 137052509558510L.toInt()) + previewInfo.javaClass.simpleName +
            decode(-103152090 - -13376, 103152090 - 2661, 137052509558510L.toInt()) + previewInfo)
        }
      }

      return@constrainedReadAction converted
    }
  }

  private fun convertItems(cachedIntentions: CachedIntentions, session: ClientProjectSession): List<RdPopupMenuModelItem> {
    // Conversion registers ids as a side effect, so each call adds map entries even for an
    // identical intention list.
    return cachedIntentions.allActions.filter { isSupported(it.action, session) }.map { convertItem(it, cachedIntentions.getIcon(it), cachedIntentions.getKind(it), session) }
  }

  private fun CachedIntentions.getKind(action: IntentionActionWithTextCaching): RdPopupMenuItemKind {
    // The first matching category wins, in the order listed, so an action in both errorFixes and
    // intentions is an ErrorFix.
    return when (action) {
      in errorFixes -> RdPopupMenuItemKind.ErrorFix
      in inspectionFixes -> RdPopupMenuItemKind.InspectionFix
      in intentions -> RdPopupMenuItemKind.Intention
      in gutters -> RdPopupMenuItemKind.Gutter
      in notifications -> RdPopupMenuItemKind.Notification
      else -> RdPopupMenuItemKind.Other
    }
  }

  private fun IntentionAction.getPriority(): RdPopupMenuItemPriority? {
    // Delegates are unwrapped so the wrapped action's priority counts; an action that is not a
    // PriorityAction gets no priority.
    val unwrapped = IntentionActionDelegate.unwrap(this)

    if (unwrapped !is PriorityAction) {
      return null
    }

    return when (unwrapped.priority) {
      PriorityAction.Priority.TOP -> RdPopupMenuItemPriority.TOP
      PriorityAction.Priority.HIGH -> RdPopupMenuItemPriority.HIGH
      PriorityAction.Priority.NORMAL -> RdPopupMenuItemPriority.NORMAL
      PriorityAction.Priority.LOW -> RdPopupMenuItemPriority.LOW
      PriorityAction.Priority.BOTTOM -> RdPopupMenuItemPriority.BOTTOM
    }
  }

  private fun convertItem(item: IntentionActionWithTextCaching, icon: Icon?, kind: RdPopupMenuItemKind, session: ClientProjectSession): RdPopupMenuModelItem {
    val id = idCounter.incrementAndGet()
    itemsById[id] = item
    val action = item.action
    actionsById[id] = action
    return doConvertItem(action, id, icon, item.optionActions, kind, session)
  }

  private fun tryGetActionId(intention: IntentionAction): String? {
    val anAction = intention as? AnAction
    // Only intentions that are also AnActions can carry a registered action id; all others get
    // null.
    return anAction?.let { ActionManager.getInstance().getId(it) }
  }

  private fun isSupported(action: IntentionAction, projectSession: ClientProjectSession): Boolean {
    // Controller sessions see every action; other sessions lose RunInspectionIntention.
    if (projectSession.isController) return true
    if (action is RunInspectionIntention) {
      return false
    }

    return true
  }

  private fun convertItems(items: List<IntentionAction>, session: ClientProjectSession): List<RdPopupMenuModelItem> {
    // Items converted here get empty sub-item lists, so nesting stops one level below the list
    // passed in.
    return items.filter { isSupported(it, session) }.map { convertItem(it, emptyList(), session) }
  }

  private fun convertItem(item: IntentionAction, subItems: List<IntentionAction>, session: ClientProjectSession): RdPopupMenuModelItem {
    // The icon comes from Iconable with flags 0; other actions get no icon.
    val icon = (item as? Iconable)?.getIcon(0)
    val id = idCounter.incrementAndGet()
    actionsById[id] = item
    // These items are always of kind Other and are not added to itemsById, so they cannot be
    // expanded and preview without a fix offset.
    return doConvertItem(item, id, icon, subItems, RdPopupMenuItemKind.Other, session)
  }

  private fun doConvertItem(item: IntentionAction, id: Int, icon: Icon?, subItems: List<IntentionAction>, kind: RdPopupMenuItemKind, session: ClientProjectSession): RdPopupMenuModelItem {
    // Extra display properties are sent only for CustomizableIntentionAction; other actions send
    // null.
    val extra = if (item is CustomizableIntentionAction) RdCustomizableIntentionActionProperties(item.isShowIcon, item.isSelectable, item.isShowSubmenu, item.tooltipText) else null
    // Only the first string form of the action's shortcut set is shown. Sub-items are converted
    // inline, each under its own new id, and their presence is flagged by subItems.isNotEmpty().
    return RdPopupMenuModelItem(
      id,
      icon?.toModel(),
      null,
      item.text.toRichAttributedText(),
      IntentionActionWithTextCaching.getShortcutSet(item)?.getStringPresentation()?.firstOrNull()?.toRichAttributedText(),
      tryGetActionId(item),
      null,
      null,
      false,
      true,
      subItems.isNotEmpty(),
      false,
      convertItems(subItems, session),
      kind,
      item.getPriority(),
      extra,
    )
  }

}
