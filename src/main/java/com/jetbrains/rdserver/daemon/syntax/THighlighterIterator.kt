/*
 * A cursor over highlighters: callers check atEnd, read the start, end, current highlighter and
 * keys, then advance. RangeHighlighterIterator sorts its own copy of the collection once, when it
 * is constructed.
 */
package com.jetbrains.rdserver.daemon.syntax

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.RangeHighlighter

// Walks highlighters in document order (by start, then end), with the range and attributes keys of the current one.
interface THighlighterIterator<T> {
  fun atEnd(): Boolean

  fun getStart(): Int

  fun getEnd(): Int

  fun getCurrent(): T

  fun advance()

  fun getTextAttributesKeys(): Array<TextAttributesKey?>?

  fun dispose()
}

internal class RangeHighlighterIterator(highlighters: Collection<RangeHighlighter>) : THighlighterIterator<RangeHighlighter> {
  /**
   * Ties on start are broken by end. For example, ranges 5..9 and 5..7 come out as 5..7, then
   * 5..9.
   */
  private val sorted = highlighters.sortedWith(compareBy({ it.startOffset }, { it.endOffset }))
  private var index = 0

  override fun atEnd(): Boolean = index >= sorted.size

  override fun getStart(): Int = getCurrent().startOffset

  override fun getEnd(): Int = getCurrent().endOffset

  /**
   * Once atEnd() is true, this accessor and those built on it throw IndexOutOfBoundsException.
   */
  override fun getCurrent(): RangeHighlighter = sorted[index]

  override fun advance() {
    index++
  }

  override fun getTextAttributesKeys(): Array<TextAttributesKey?>? = getCurrent().textAttributesKeys

  override fun dispose() {}
}
