// Stand-in for the host platform's AncestorListenerAdapter: an AncestorListener that ignores every event.
package com.intellij.ui

import javax.swing.event.AncestorEvent
import javax.swing.event.AncestorListener

open class AncestorListenerAdapter : AncestorListener {
  override fun ancestorAdded(event: AncestorEvent) {}

  override fun ancestorRemoved(event: AncestorEvent) {}

  override fun ancestorMoved(event: AncestorEvent) {}
}
