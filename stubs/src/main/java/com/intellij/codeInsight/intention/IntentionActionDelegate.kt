// Stand-in for the host platform's IntentionActionDelegate: an intention that wraps another; unwrap gives the
// innermost one.
package com.intellij.codeInsight.intention

interface IntentionActionDelegate {
  val delegate: IntentionAction

  companion object {
    @JvmStatic
    fun unwrap(action: IntentionAction): IntentionAction = (action as? IntentionActionDelegate)?.let { unwrap(it.delegate) } ?: action
  }
}
