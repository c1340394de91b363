/*
 * Computes which highlighters disappeared and which appeared between two start-ordered highlighter
 * sequences, using one merge-style pass over both iterators, and keeps attribute keys on range
 * highlighters as user data. The result pairs the removed old items with the added new ones, while
 * toList drains an iterator and then disposes it.
 */
package com.jetbrains.rdserver.daemon.syntax

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rd.platform.util.userData
import java.util.ArrayList
import java.util.Arrays
import kotlin.Pair

internal fun <TOld, TNew> calculateDiff(
  old: THighlighterIterator<TOld>,
  iterator: THighlighterIterator<TNew>,
): Pair<List<TOld>, List<TNew>> {
  val removedHighlighters: MutableList<TOld> = ArrayList<TOld>()
  val addedHighlighters: MutableList<TNew> = ArrayList<TNew>()
  while (!old.atEnd() || !iterator.atEnd()) {
    // old highlighters starting before the current new one are gone
    while (!old.atEnd() && (iterator.atEnd() || old.getStart() < iterator.getStart())) {
      removedHighlighters.add(old.getCurrent())
      old.advance()
    }

    // When the old highlighter ends past the new one, the new one is recorded as added, and the
    // old one stays for the next comparison.
    while (!iterator.atEnd() && (old.atEnd() || old.getEnd() > iterator.getEnd())) {
      addedHighlighters.add(iterator.getCurrent())
      iterator.advance()
    }

    // If either side is exhausted, the loop repeats so the two inner loops flush the remaining
    // items.
    if (old.atEnd() || iterator.atEnd()) {
      continue
    }

    // same range and attributes means the highlighter is unchanged
    if (old.getStart() != iterator.getStart() ||
        old.getEnd() != iterator.getEnd() ||
        !Arrays.equals(old.getTextAttributesKeys(), iterator.getTextAttributesKeys())) {
      // A mismatch at this position counts as a replacement, so the old item is removed and the
      // new one is added.
      removedHighlighters.add(old.getCurrent())
      addedHighlighters.add(iterator.getCurrent())
    }
    iterator.advance()
    old.advance()
  }

  assert(old.atEnd() && iterator.atEnd())
  return Pair(removedHighlighters, addedHighlighters)
}

internal fun <T> THighlighterIterator<T>.toList(): List<T> {
  try {
    val array = mutableListOf<T>()
    while (!atEnd()) {
      array.add(getCurrent())
      advance()
    }

    return array
  }
  finally {
    // Dispose runs even when iterating throws.
    dispose()
  }
}

/**
 * These are the keys that calculateDiff compares element by element with Arrays.equals.
 */
var RangeHighlighter.textAttributesKeys by userData<Array<TextAttributesKey?>?>()
