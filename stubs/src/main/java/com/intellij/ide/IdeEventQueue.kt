// Stand-in for the host platform's IdeEventQueue: dispatches an AWT event to its source component.
package com.intellij.ide

import com.intellij.openapi.components.service
import java.awt.AWTEvent
import java.awt.Component

class IdeEventQueue {
  fun dispatchEvent(event: AWTEvent) {
    (event.source as? Component)?.dispatchEvent(event)
  }

  companion object {
    @JvmStatic
    fun getInstance(): IdeEventQueue = service()
  }
}
