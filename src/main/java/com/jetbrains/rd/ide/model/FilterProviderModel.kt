/*
 * applyFilter sends console text with a filter kind and gets back highlighter models, each
 * spanning start to end offsets in that text. The navigate signal reports a click on one of the
 * returned hyperlinks and carries the text and the kind again.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Signal

// Protocol model of the frontend's consoles: the backend finds the links and highlights in console text, and opens
// a link the user clicks.
class FilterProviderModel {
  val navigate: Signal<FilterNavigationContext> = Signal()
  /**
   * Plain highlighters and hyperlinks come back in one list, typed as their shared base class.
   */
  val applyFilter: RdCall<FilterContext, List<FilterHighlighterModelBase>> = RdCall()
}

val Solution.filterProviderModel: FilterProviderModel get() = getOrCreateExtension(FilterProviderModel::class) { FilterProviderModel() }

enum class FilterKind { StackTrace, Console, All }

data class FilterContext(val text: String, val filterKind: FilterKind)

data class FilterNavigationContext(val text: String, val filterKind: FilterKind, val hyperlink: FilterHyperlinkModel)

abstract class FilterHighlighterModelBase

data class FilterHighlighterModel(
  val key: TextAttributesKeyModel,
  val id: Long,
  val properties: HighlighterPropertiesModel,
  val start: Int,
  val end: Int,
) : FilterHighlighterModelBase()

data class FilterHyperlinkModel(
  val includeInOccurenceNavigation: Boolean,
  val key: TextAttributesKeyModel,
  val id: Long,
  val properties: HighlighterPropertiesModel,
  val start: Int,
  val end: Int,
) : FilterHighlighterModelBase()
