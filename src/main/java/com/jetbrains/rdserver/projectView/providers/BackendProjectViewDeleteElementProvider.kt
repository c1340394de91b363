/*
 * Both calls read the same element array from the data context, and an absent or empty array means
 * nothing can be deleted.
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.ide.DeleteProvider
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys

// Deletes the PSI elements selected in a client's project view.
object BackendProjectViewDeleteElementProvider : DeleteProvider {
  override fun canDeleteElement(dataContext: DataContext): Boolean = !dataContext.getData(LangDataKeys.PSI_ELEMENT_ARRAY).isNullOrEmpty()

  override fun deleteElement(dataContext: DataContext) {
    // Elements are deleted in array order; an exception from one stops the rest.
    dataContext.getData(LangDataKeys.PSI_ELEMENT_ARRAY)?.forEach { it.delete() }
  }
}
