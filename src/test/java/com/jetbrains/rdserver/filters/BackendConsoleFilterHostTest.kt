/*
 * Supplies a console filter and checks that the backend serves its results and navigation to a
 * guest through filterProviderModel. FileReferenceFilterProvider turns each "name.txt:N" into a
 * hyperlink to line N−1 of that file under the project base path. It turns each "ERROR" into a
 * highlight with the global scheme's attributes for its key. The test sends two lines, expects one
 * hyperlink model and one highlight model at offsets into the whole text, then fires navigate with
 * the link and polls until the editor manager records the opened file.
 */
package com.jetbrains.rdserver.filters

import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.OpenFileHyperlinkInfo
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.FilterContext
import com.jetbrains.rd.ide.model.FilterHighlighterModel
import com.jetbrains.rd.ide.model.FilterHyperlinkModel
import com.jetbrains.rd.ide.model.FilterKind
import com.jetbrains.rd.ide.model.FilterNavigationContext
import com.jetbrains.rd.ide.model.TextAttributesKeyModel
import com.jetbrains.rd.ide.model.filterProviderModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.flushEdt
import com.jetbrains.rdserver.openRemoteSession
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Color
import java.nio.file.Path

/** A console filter of another plug-in (registered in the tests' plugin.xml): file links and error highlights. */
class FileReferenceFilterProvider : ConsoleFilterProvider {
  override fun getDefaultFilters(project: Project): Array<Filter> = arrayOf(object : Filter {
    override fun applyFilter(line: String, entireLength: Int): Filter.Result {
      // The filter sees one line at a time, and this turns line offsets into offsets in the whole
      // text: for "ERROR: stop\n" with entireLength 34, start is 22, matching the expected
      // highlight 22..27.
      val start = entireLength - line.length
      val links = Regex("""(\w+\.txt):(\d+)""").findAll(line).map {
        val file = VirtualFile(Path.of(project.basePath, it.groupValues[1]))
        // range.last is inclusive, so +1 makes the end exclusive: "notes.txt:2" at 10..20 gives
        // 10..21. The line number 2 becomes 1, the line the test expects opened.
        Filter.ResultItem(start + it.range.first, start + it.range.last + 1, OpenFileHyperlinkInfo(project, file, it.groupValues[2].toInt() - 1))
      }
      val errors = Regex("ERROR").findAll(line).map {
        // A highlight has no hyperlink info; its attributes are read from the global scheme on
        // each call, so the test's setAttributes must come before filtering.
        Filter.ResultItem(start + it.range.first, start + it.range.last + 1, null, EditorColorsManager.getInstance().globalScheme.getAttributes(ERROR))
      }
      return Filter.Result((links + errors).toList())
    }
  })

  companion object {
    // The frontend model names this key by its string, as the assertion on the highlight shows.
    val ERROR: TextAttributesKey = TextAttributesKey.createTextAttributesKey("TEST_CONSOLE_ERROR")
  }
}

class BackendConsoleFilterHostTest {
  @Test
  fun `console text gets link and highlight models, and a link the frontend clicks opens`(@TempDir dir: Path) = runBlocking {
    // Gives the ERROR key attributes in the global scheme, which the filter reads when the request
    // arrives.
    EditorColorsManager.getInstance().globalScheme.setAttributes(FileReferenceFilterProvider.ERROR, TextAttributes(Color.RED, null, null))
    val lifetime = LifetimeDefinition()
    val project = Project(dir.toString())
    val model = openRemoteSession(lifetime, project).protocolModel.filterProviderModel
    // Waits for Swing-thread work queued while the session opened before the first request is
    // sent.
    flushEdt()

    val text = "Failed at notes.txt:2\nERROR: stop\n"
    val models = model.applyFilter.startSuspending(FilterContext(text, FilterKind.Console))
    val link = models[0] as FilterHyperlinkModel
    // A hyperlink is sent under the hyperlink attributes key, not a key of the filter's own.
    assertEquals(listOf(TextAttributesKeyModel("HYPERLINK_ATTRIBUTES"), 10, 21), listOf(link.key, link.start, link.end))
    val highlight = models[1] as FilterHighlighterModel
    assertEquals(listOf(TextAttributesKeyModel("TEST_CONSOLE_ERROR"), 22, 27), listOf(highlight.key, highlight.start, highlight.end))
    // Links come before highlights because the filter concatenates them in that order.
    assertEquals(2, models.size)

    model.navigate.fire(FilterNavigationContext(text, FilterKind.Console, link))
    val opened = FileEditorManager.getInstance(project).opened
    // navigate is fired without a reply, so the test polls up to 100 × 20 ms, two seconds, for the
    // file to be recorded as opened.
    repeat(100) { if (opened.isEmpty()) Thread.sleep(20) }
    assertEquals(listOf(dir.resolve("notes.txt").toString() to 1), opened.map { it.file.path to it.line })
    lifetime.terminate()
  }
}
