/*
 * Checks that calculateDiff compares an old and a new RangeHighlighterIterator by content. A
 * highlighter counts as unchanged only when the other side has one with the same range and the
 * same attributes key. A move by one character or a new key means a removal plus an addition.
 * Results are compared as sets, and the old list is given out of offset order, so neither input
 * nor output order matters.
 */
package com.jetbrains.rdserver.daemon.syntax

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.RangeHighlighter
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class HighlightersDiffCalculatorTest {
  private val keyword = TextAttributesKey.createTextAttributesKey("TEST_KEYWORD")
  private val string = TextAttributesKey.createTextAttributesKey("TEST_STRING")

  /**
   * Each test highlighter carries exactly one attributes key.
   */
  private fun highlighter(start: Int, end: Int, key: TextAttributesKey) =
    RangeHighlighter(start, end).apply { textAttributesKeys = arrayOf(key) }

  @Test
  fun `highlighters gone, moved or restyled are removed and the new ones added`() {
    val kept = highlighter(0, 5, keyword)
    val moved = highlighter(10, 14, keyword)
    val restyled = highlighter(20, 26, keyword)
    val gone = highlighter(30, 31, string)
    // keptAgain is a separate object with the same range 0..5 and key as kept, and neither is in
    // the diff, so matching is by value and not identity.
    val keptAgain = highlighter(0, 5, keyword)
    // 10..14 moved to 11..15, same key: the old one is removed and the new one added.
    val movedTo = highlighter(11, 15, keyword)
    val restyledTo = highlighter(20, 26, string)
    val added = highlighter(40, 44, string)

    val (removed, addedList) = calculateDiff(
      RangeHighlighterIterator(listOf(gone, restyled, kept, moved)),
      RangeHighlighterIterator(listOf(keptAgain, movedTo, restyledTo, added)),
    )
    assertEquals(setOf(moved, restyled, gone), removed.toSet())
    assertEquals(setOf(movedTo, restyledTo, added), addedList.toSet())
  }
}
