package com.jetbrains.thinclient.lux.swing

import javax.swing.JComponent

// A frontend component that shows a remote UI panel.
open class LuxFrontendPanel(val luxId: Long) : JComponent() {
  /**
   * Told of each named signal received from or sent to the backend for this panel; the value may
   * be null.
   */
  interface LuxComponentSignalListener {
    fun signalReceived(name: String, value: Any?)

    fun signalSent(name: String, value: Any?)
  }
}
