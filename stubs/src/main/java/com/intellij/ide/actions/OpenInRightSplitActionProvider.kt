// Stand-in for the host platform's OpenInRightSplitActionProvider: opens the selection in a split on the right.
package com.intellij.ide.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey

abstract class OpenInRightSplitActionProvider {
  abstract fun canOpenInRightSplit(e: AnActionEvent): Boolean

  abstract fun openInRightSplit(e: AnActionEvent): Boolean

  companion object {
    @JvmField
    val DATA_KEY = DataKey.create<OpenInRightSplitActionProvider>("openInRightSplitActionProvider")
  }
}
