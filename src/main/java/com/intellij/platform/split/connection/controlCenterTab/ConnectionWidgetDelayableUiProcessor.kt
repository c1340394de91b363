/*
 * Keeps a UI delay for the connection widget, zero until setDelay replaces it, beside the
 * coroutine scope it was given.
 */
package com.intellij.platform.split.connection.controlCenterTab

import kotlinx.coroutines.CoroutineScope
import kotlin.time.Duration

internal class ConnectionWidgetDelayableUiProcessor(private val scope: CoroutineScope) {
  private var delay: Duration = Duration.ZERO

  fun launchUiDelaysProcessor() {}

  fun setDelay(delay: Duration) {
    this.delay = delay
  }
}
