// Stand-in for the host platform's console filters: a filter finds links (hyperlink info) and highlights in a line
// of console text, at offsets of the whole text; a composite applies several; providers are registered in
// plugin.xml (consoleFilterProvider). A file link opens the file at a line (see OpenFileDescriptor).
package com.intellij.execution.filters

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.function.Consumer

interface Filter {
  fun applyFilter(line: String, entireLength: Int): Result?

  open class Result(val resultItems: List<ResultItem>)

  class ResultItem(
    val highlightStartOffset: Int,
    val highlightEndOffset: Int,
    val hyperlinkInfo: HyperlinkInfo?,
    val highlightAttributes: TextAttributes? = null,
    val followedHyperlinkAttributes: TextAttributes? = null,
  )
}

interface HyperlinkInfo {
  fun navigate(project: Project)

  fun includeInOccurenceNavigation(): Boolean = true
}

class OpenFileHyperlinkInfo(private val project: Project, private val file: VirtualFile, private val line: Int) : HyperlinkInfo {
  override fun navigate(project: Project) {
    OpenFileDescriptor(this.project, file, line).navigate(true)
  }
}

class CompositeFilter(private val project: Project, private val filters: List<Filter>) : Filter {
  override fun applyFilter(line: String, entireLength: Int): Filter.Result? =
    filters.flatMap { it.applyFilter(line, entireLength)?.resultItems.orEmpty() }.takeIf { it.isNotEmpty() }?.let { Filter.Result(it) }

  /** No filter of the stand-in runs in the background. */
  fun shouldRunHeavy(): Boolean = false

  /**
   * Delivers no results here; the platform's version passes on what the heavy filters find.
   */
  fun applyHeavyFilter(document: Document, startOffset: Int, startLineNumber: Int, consumer: Consumer<in Filter.Result>) {}
}

interface ConsoleFilterProvider {
  fun getDefaultFilters(project: Project): Array<Filter>

  companion object {
    @JvmField
    val FILTER_PROVIDERS: ExtensionPointName<ConsoleFilterProvider> = ExtensionPointName("com.intellij.consoleFilterProvider")
  }
}
