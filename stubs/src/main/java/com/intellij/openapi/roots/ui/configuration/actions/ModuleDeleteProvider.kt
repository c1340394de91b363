// Stand-in for the host platform's ModuleDeleteProvider: removes the selected modules from their projects.
package com.intellij.openapi.roots.ui.configuration.actions

import com.intellij.ide.DeleteProvider
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.module.ModuleManager

class ModuleDeleteProvider : DeleteProvider {
  override fun canDeleteElement(dataContext: DataContext): Boolean = !dataContext.getData(LangDataKeys.MODULE_CONTEXT_ARRAY).isNullOrEmpty()

  override fun deleteElement(dataContext: DataContext) {
    // Each module is disposed at once, with no confirmation; the platform's provider asks the user
    // before removing modules.
    dataContext.getData(LangDataKeys.MODULE_CONTEXT_ARRAY)?.forEach { ModuleManager.getInstance(it.project).disposeModule(it) }
  }

  companion object {
    @JvmStatic
    fun getInstance(): ModuleDeleteProvider = ModuleDeleteProvider()
  }
}
