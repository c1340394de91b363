// Stand-in for the host platform's HintManager: editor hints, none of which are shown here.
package com.intellij.codeInsight.hint

import com.intellij.openapi.components.service

class HintManager {
  fun hideAllHints() {}

  companion object {
    @JvmStatic
    fun getInstance(): HintManager = service()
  }
}
