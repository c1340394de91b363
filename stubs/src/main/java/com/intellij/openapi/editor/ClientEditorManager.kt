// Stand-in for the host platform's ClientEditorManager: the client an editor was opened for; editors here belong to
// none, so callers take the current client.
package com.intellij.openapi.editor

import com.intellij.codeWithMe.ClientId

object ClientEditorManager {
  @JvmStatic
  fun getClientId(editor: Editor): ClientId? = null
}
