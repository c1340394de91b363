/*
 * Serves console filtering for a client project session by binding two handlers on the session's
 * filter provider model once the service starts. applyFilter runs the selected stack-trace and
 * console filters over the text the client sends, in a non-blocking read action, and returns
 * highlighter or hyperlink models, each with a fresh id. navigate runs the same filters again and
 * finds the clicked hyperlink by rebuilding each item's model with the hyperlink's id and
 * comparing it. Both handlers expire when the service lifetime ends.
 */
package com.jetbrains.rdserver.filters

import com.intellij.execution.filters.CompositeFilter
import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.execution.filters.Filter
import com.intellij.execution.impl.EditorHyperlinkSupport
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.unscramble.AnalyzeStacktraceUtil
import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.FilterHighlighterModel
import com.jetbrains.rd.ide.model.FilterHighlighterModelBase
import com.jetbrains.rd.ide.model.FilterHyperlinkModel
import com.jetbrains.rd.ide.model.FilterKind
import com.jetbrains.rd.ide.model.filterProviderModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.daemon.BackendHighlighterRegistrationsHost
import com.jetbrains.rdserver.daemon.toModel

class BackendConsoleFilterHost(private val session: ClientProjectSession) : LifetimedService() {
  internal fun bindWithModel() {
    val filterProviderModel = session.protocolModel.filterProviderModel
    // Items are recomputed rather than cached, so a match depends on the filters giving the same
    // items for the same text; with no match the item is null and nothing is opened.
    filterProviderModel.navigate.advise(serviceLifetime) { context ->
      ReadAction.nonBlocking<Filter.ResultItem?> {
        calculateItems(context.text, context.filterKind).find { createModel(it, context.hyperlink.id) == context.hyperlink }
      }
        .expireWhen { serviceLifetime.isNotAlive }
        .withDocumentsCommitted(session.project)
        .finishOnUiThread(ModalityState.any()) { item -> item?.hyperlinkInfo?.navigate(session.project) }
        .submit(AppExecutorUtil.getAppExecutorService())
    }
    filterProviderModel.applyFilter.set { _, context ->
      val result = RdTask<List<FilterHighlighterModelBase>>()
      ReadAction.nonBlocking {
        // Any exception from filtering or model building is logged, and the client gets an empty
        // list instead.
        val models = runCatching {
          // Each item takes an id even when createModel returns null, so ids always increase but
          // may have gaps.
          calculateItems(context.text, context.filterKind).mapNotNull { createModel(it, idCounter++) }
        }.getOrLogException(LOG) ?: emptyList()
        result.set(models)
      }
        .expireWhen { serviceLifetime.isNotAlive }
        .withDocumentsCommitted(session.project)
        .submit(AppExecutorUtil.getAppExecutorService())
      // The task is returned at once and filled later by the read action.
      return@set result
    }
  }

  private fun calculateItems(text: String, filterKind: FilterKind): List<Filter.ResultItem> {
    val document = DocumentImpl(text, true).apply { setReadOnly(true) }
    val filter = createFilter(filterKind)
    val items = mutableListOf<Filter.ResultItem>()
    for (lineNum in 0 until document.lineCount) {
      val offset = document.getLineStartOffset(lineNum)
      // Line text includes its line break, so offset plus length is the line's end in the whole
      // text; a line starting at 10 with text "abc\n" passes 14, which keeps item offsets
      // document-wide.
      val line = EditorHyperlinkSupport.getLineText(document, lineNum, true)
      val result = filter.applyFilter(line, offset + line.length)
      if (result != null) {
        items.addAll(result.resultItems)
      }
    }
    if (filter.shouldRunHeavy()) {
      // The heavy pass runs once over the whole document, and its items are added after the
      // per-line ones.
      filter.applyHeavyFilter(document, 0, 0) { items.addAll(it.resultItems) }
    }
    return items
  }

  private fun createFilter(filterKind: FilterKind): CompositeFilter {
    val project = session.project
    // All selects both filter sets, while StackTrace or Console selects only its own.
    val stacktraceFilters = if (filterKind == FilterKind.StackTrace || filterKind == FilterKind.All ) {
      AnalyzeStacktraceUtil.EP_NAME.getExtensions(project)
    } else {
      emptyList()
    }
    val consoleFilters = if (filterKind == FilterKind.Console || filterKind == FilterKind.All) {
      ConsoleFilterProvider.FILTER_PROVIDERS.extensionList
        .flatMap { it.getDefaultFilters(project).toList() }
    } else {
      emptyList()
    }

    return CompositeFilter(project, stacktraceFilters + consoleFilters)
  }

  /**
   * Shared by every applyFilter call for the life of the service.
   */
  private var idCounter = 0L

  private fun createModel(item: Filter.ResultItem, id: Long): FilterHighlighterModelBase? {
    val globalScheme = EditorColorsManager.getInstance().globalScheme

    // Followed-hyperlink attributes take priority; otherwise a key is looked up from the highlight
    // attributes in the global scheme, and the lookup may give null.
    val key = when {
      item.followedHyperlinkAttributes != null -> CodeInsightColors.FOLLOWED_HYPERLINK_ATTRIBUTES
      else -> tryRecoverKey(globalScheme, item.highlightAttributes)
    }

    val hyperlinkInfo = item.hyperlinkInfo

    // A plain highlight needs a key, so an item with neither a hyperlink nor a key is dropped.
    if (hyperlinkInfo == null) {
      if (key == null) {
        LOG.warn("filter host expects either hyperlink or highlight info, got ${item.highlightAttributes}")
        return null
      }

      val properties = BackendHighlighterRegistrationsHost.createDefaultProperties(key)
      return FilterHighlighterModel(
        key.toModel(),
        id,
        properties,
        item.highlightStartOffset,
        item.highlightEndOffset
      )
    }

    // Hyperlinks without their own key fall back to the standard hyperlink style.
    val hyperlinkKey = key ?: CodeInsightColors.HYPERLINK_ATTRIBUTES
    return FilterHyperlinkModel(
      hyperlinkInfo.includeInOccurenceNavigation(),
      hyperlinkKey.toModel(),
      id,
      BackendHighlighterRegistrationsHost.createDefaultProperties(hyperlinkKey),
      item.highlightStartOffset,
      item.highlightEndOffset
    )
  }

  companion object {
    private val LOG = logger<BackendConsoleFilterHost>()
  }

  init {
    // Binding happens on the UI thread under the service lifetime, so the handlers are attached
    // only after construction.
    serviceLifetime.launchOnUi {
      bindWithModel()
    }
  }
}
