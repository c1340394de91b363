// Stand-in for the host platform's EditorImpl and its component (types and members only): the editor's kind, caret,
// selection, scroll pane and painting switch.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorKind
import javax.swing.JComponent
import javax.swing.JScrollPane

abstract class EditorImpl : Editor {
  abstract val editorKind: EditorKind

  abstract val component: JComponent

  abstract val scrollPane: JScrollPane

  abstract val caretModel: CaretModel

  abstract val selectionModel: SelectionModel

  abstract fun suppressPainting(suppress: Boolean)

  interface CaretModel {
    val offset: Int
  }

  interface SelectionModel {
    fun setSelection(startOffset: Int, endOffset: Int)
  }
}

class EditorComponentImpl(val editor: EditorImpl) : JComponent()
