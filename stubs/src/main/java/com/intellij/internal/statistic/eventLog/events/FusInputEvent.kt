// Stand-in for the host platform's FusInputEvent: the input event a usage event came from.
package com.intellij.internal.statistic.eventLog.events

import java.awt.AWTEvent

class FusInputEvent(val event: AWTEvent?) {
  companion object {
    @JvmStatic
    fun from(event: AWTEvent?): FusInputEvent = FusInputEvent(event)
  }
}
