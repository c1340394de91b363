// Stand-in for the host platform's DocumentImpl: a document over a text, which may be made read-only.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document

/**
 * When acceptSlashR is false, '\r' is stripped here; the platform's DocumentImpl throws an
 * AssertionError on such text instead.
 */
class DocumentImpl(text: CharSequence, acceptSlashR: Boolean) : Document {
  private val text = if (acceptSlashR) text.toString() else text.toString().replace("\r", "")
  private val lineStarts = listOf(0) + this.text.indices.filter { this.text[it] == '\n' }.map { it + 1 }
  var isReadOnly: Boolean = false
    private set

  fun setReadOnly(readOnly: Boolean) {
    isReadOnly = readOnly
  }

  override fun getText(): String = text

  override fun getTextLength(): Int = text.length

  override fun getLineCount(): Int = if (text.isEmpty()) 0 else lineStarts.size

  override fun getLineStartOffset(line: Int): Int = lineStarts[line]

  override fun getLineEndOffset(line: Int): Int = if (line + 1 < lineStarts.size) lineStarts[line + 1] - 1 else text.length
}
