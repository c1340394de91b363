// Stand-in for the host platform's LookupManager: no completion lookup is ever shown here.
package com.intellij.codeInsight.lookup

import com.intellij.openapi.editor.Editor

interface Lookup

object LookupManager {
  @JvmStatic
  fun getActiveLookup(editor: Editor?): Lookup? = null
}
