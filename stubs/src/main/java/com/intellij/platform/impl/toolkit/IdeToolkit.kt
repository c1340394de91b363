// Stand-in for the host platform's toolkit of remotely shown windows (types and members only): its graphics
// environment, focus peer and mouse peer.
package com.intellij.platform.impl.toolkit

import com.intellij.openapi.components.service
import java.awt.Component
import java.awt.GraphicsConfiguration
import java.awt.GraphicsEnvironment
import java.awt.Rectangle
import java.awt.Window
import java.awt.event.FocusEvent
import java.awt.event.MouseEvent

class IdeGraphicsEnvironment {
  /**
   * Ignores bounds and gives the default screen's configuration, or null when headless, unlike the
   * platform, which picks the configuration for those bounds.
   */
  fun findGraphicsConfigurationFor(bounds: Rectangle): GraphicsConfiguration? =
    if (GraphicsEnvironment.isHeadless()) null else GraphicsEnvironment.getLocalGraphicsEnvironment().defaultScreenDevice.defaultConfiguration

  companion object {
    @JvmStatic
    fun getInstance(): IdeGraphicsEnvironment = service()
  }
}

class IdeKeyboardFocusManagerPeer {
  var currentFocusedWindow: Window? = null

  companion object {
    @JvmStatic
    fun deliverFocus(currentFocus: Component?, lightweightChild: Component, window: Window, temporary: Boolean,
                     focusedWindowChangeAllowed: Boolean, time: Long, cause: FocusEvent.Cause): Boolean = false
  }
}

object IdeMouseInfoPeer {
  @JvmStatic
  fun getComponentUnderCursor(): Component? = null

  @JvmStatic
  fun processMouseEvent(event: MouseEvent, window: Window) {}
}

class IdeToolkit {
  val keyboardFocusManagerPeer = IdeKeyboardFocusManagerPeer()

  companion object {
    @JvmStatic
    fun getInstance(): IdeToolkit = service()
  }
}
