// Stand-in for the host platform's IdeFocusManager: the focus owner and last focused window come from AWT's keyboard
// focus manager; the default focus is not moved here, as no IDE window is shown.
package com.intellij.openapi.wm

import com.intellij.openapi.components.service
import java.awt.Component
import java.awt.KeyboardFocusManager
import java.awt.Window

class IdeFocusManager {
  val focusOwner: Component? get() = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner

  val lastFocusedIdeWindow: Window? get() = KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow

  fun requestDefaultFocus(forced: Boolean) {}

  companion object {
    @JvmStatic
    fun getGlobalInstance(): IdeFocusManager = service()
  }
}
