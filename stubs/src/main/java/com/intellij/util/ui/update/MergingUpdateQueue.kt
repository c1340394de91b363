// Stand-in for the host platform's MergingUpdateQueue (called members only): a queued update runs at once.
package com.intellij.util.ui.update

import javax.swing.JComponent

abstract class Update(val identity: Any) : Runnable {
  open fun canEat(update: Update): Boolean = false
}

class MergingUpdateQueue(val name: String, private var mergingTimeSpan: Int, isActive: Boolean, modalityStateComponent: JComponent?) {
  fun setMergingTimeSpan(timeSpan: Int) {
    mergingTimeSpan = timeSpan
  }

  fun queue(update: Update) = update.run()

  companion object {
    @JvmField
    val ANY_COMPONENT: JComponent? = null
  }
}
