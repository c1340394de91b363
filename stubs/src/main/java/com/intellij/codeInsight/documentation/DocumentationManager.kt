// Stand-in for the host platform's DocumentationManager and DocumentationComponent (types and called members only):
// a project's quick documentation; no popup is shown here, so there is no editor or hint of one.
package com.intellij.codeInsight.documentation

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.ActionCallback
import com.intellij.psi.PsiElement
import com.intellij.ui.popup.PopupUpdateProcessor
import java.util.concurrent.CompletableFuture

open class DocumentationManager(val project: Project) {
  val editor: Editor? get() = null

  val docInfoHint: JBPopup? get() = null

  /**
   * This stub shows nothing; the platform's version opens the documentation popup.
   */
  fun showJavaDocInfo(element: PsiElement, original: PsiElement?, requestFocus: Boolean, closeCallback: Runnable?) {}

  open fun cancelAndFetchDocInfoByLink(component: DocumentationComponent, provider: DocumentationCollector): ActionCallback =
    ActionCallback.DONE

  protected open fun doShowJavaDocInfo(
    elementFuture: CompletableFuture<out PsiElement?>,
    requestFocus: Boolean,
    updateProcessor: PopupUpdateProcessor,
    originalElement: PsiElement?,
    closeCallback: Runnable?,
    documentation: String?,
    useStoredPopupSize: Boolean,
    onAutoUpdate: Boolean
  ) {}

  abstract class DocumentationCollector {
    abstract fun getElement(onlyIfPresent: Boolean): PsiElement?
  }
}

class DocumentationComponent
