// Stand-in for the host platform's tool-window extraction types (called members only): the extension giving a tool
// window's mode by id, and the factory of tool windows built from view models.
package com.intellij.ui.viewModel.extraction

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.wm.ToolWindowFactory

class ToolWindowExtractorEP {
  var id: String? = null
  var mode: ToolWindowExtractorMode? = null

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<ToolWindowExtractorEP> = ExtensionPointName("com.intellij.toolWindowExtractor")
  }
}

interface ViewModelToolWindowFactory : ToolWindowFactory
