// Stand-in for the host platform's ClientFileEditorManager: the editors of one client session (a per-client service);
// no editor is opened for a client here, so none is selected.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Editor

class ClientFileEditorManager {
  val selectedTextEditor: Editor? get() = null
}
