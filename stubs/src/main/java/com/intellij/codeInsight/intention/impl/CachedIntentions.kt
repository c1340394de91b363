// Stand-in for the host platform's intentions at the caret, by group, and the handler that runs the one chosen
// (types and members only).
package com.intellij.codeInsight.intention.impl

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.actionSystem.ShortcutSet
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import javax.swing.Icon

class IntentionActionWithTextCaching(val action: IntentionAction, val optionActions: List<IntentionAction>, val fixOffset: Int) {
  companion object {
    @JvmStatic
    fun getShortcutSet(action: IntentionAction): ShortcutSet? = null
  }
}

class CachedIntentions {
  val errorFixes: MutableSet<IntentionActionWithTextCaching> = LinkedHashSet()
  val inspectionFixes: MutableSet<IntentionActionWithTextCaching> = LinkedHashSet()
  val intentions: MutableSet<IntentionActionWithTextCaching> = LinkedHashSet()
  val gutters: MutableSet<IntentionActionWithTextCaching> = LinkedHashSet()
  val notifications: MutableSet<IntentionActionWithTextCaching> = LinkedHashSet()

  val allActions: List<IntentionActionWithTextCaching>
    get() = (errorFixes + inspectionFixes + intentions + gutters + notifications).toList()

  fun getIcon(action: IntentionActionWithTextCaching): Icon? = null
}

object ShowIntentionActionsHandler {
  /**
   * Invokes nothing and returns false in this stub, unlike the platform, which runs the chosen
   * intention.
   */
  @JvmStatic
  fun chooseActionAndInvoke(file: PsiFile, editor: Editor, action: IntentionAction, text: String): Boolean = false
}
