// Stand-in for the host platform's markup types: text attributes (colours; an underline colour), and a highlighter
// over a range of a document, which keeps user data.
package com.intellij.openapi.editor.markup

import com.intellij.openapi.util.UserDataHolderBase
import java.awt.Color

data class TextAttributes(val foregroundColor: Color?, val backgroundColor: Color?, val effectColor: Color?)

class RangeHighlighter(val startOffset: Int, val endOffset: Int) : UserDataHolderBase()
