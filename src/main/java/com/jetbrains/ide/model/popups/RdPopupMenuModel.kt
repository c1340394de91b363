/*
 * Carries a popup menu across the protocol. The model starts from initialItems and can later
 * publish an item list with a selected and a first visible index. Running or previewing an item is
 * a call that takes an Int. A submenu request names an expanded item and holds the submenu model
 * once set. That submenu model has its own items, execute call and prepared flag.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RdRichAttributedText
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property

// Protocol models of a popup menu the frontend shows for the backend: its items (with kinds, priorities and
// submenus), the frontend's calls to run or preview an item, and its requests to expand a submenu.
class RdDefaultPopupWindowContext

class RdIntentionPreviewInfo

enum class RdPopupMenuItemKind { ErrorFix, InspectionFix, Intention, Gutter, Notification, Other }

enum class RdPopupMenuItemPriority { TOP, HIGH, NORMAL, LOW, BOTTOM }

class RdCustomizableIntentionActionProperties(val isShowIcon: Boolean, val isSelectable: Boolean, val isShowSubmenu: Boolean,
                                              val tooltipText: String?)

/**
 * Items nest: subItems holds items of this same type. hasSubmenu marks an item that opens one, and
 * priority may be null.
 */
class RdPopupMenuModelItem(
  val id: Int,
  val icon: IconModel?,
  val selectedIcon: IconModel?,
  val text: RdRichAttributedText,
  val shortcut: RdRichAttributedText?,
  val actionId: String?,
  val description: RdRichAttributedText?,
  val tooltip: String?,
  val isSeparator: Boolean,
  val isEnabled: Boolean,
  val hasSubmenu: Boolean,
  val isChecked: Boolean,
  val subItems: List<RdPopupMenuModelItem>,
  val kind: RdPopupMenuItemKind,
  val priority: RdPopupMenuItemPriority?,
  val customizableProperties: RdCustomizableIntentionActionProperties?,
)

/**
 * selectedIndex and firstVisibleIndex are given alongside the list they refer to.
 */
class RdPopupMenuModelItems(val items: List<RdPopupMenuModelItem>, val selectedIndex: Int, val firstVisibleIndex: Int)

/**
 * items starts without a value and isPrepared starts false, as in the top-level menu.
 */
class RdPopupSubmenuModel(val title: String?, val focusable: Boolean, val closeOnExecute: Boolean) {
  val items: OptProperty<RdPopupMenuModelItems> = OptProperty()
  val executeItem: RdCall<Int, Boolean> = RdCall()
  val isPrepared: Property<Boolean> = Property(false)
}

/**
 * submenu starts without a value.
 */
class RdPopupSubmenuRequest(val expandedItem: Int) {
  val submenu: OptProperty<RdPopupSubmenuModel> = OptProperty()
}

class RdPopupMenuModel(
  val initialItems: List<RdPopupMenuModelItem>,
  val windowContext: RdDefaultPopupWindowContext,
  val title: String?,
  val focusable: Boolean,
  val closeOnExecute: Boolean,
) {
  val items: OptProperty<RdPopupMenuModelItems> = OptProperty()
  val executeItem: RdCall<Int, Boolean> = RdCall()
  val previewItem: RdCall<Int, RdIntentionPreviewInfo?> = RdCall()
  /**
   * Null while no submenu request is set.
   */
  val expandSubmenu: Property<RdPopupSubmenuRequest?> = Property(null)
  val isPrepared: Property<Boolean> = Property(false)
}
