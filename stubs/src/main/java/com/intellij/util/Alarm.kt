// Stand-in for the host platform's Alarm: runs a request on the Swing thread after a delay, unless its owner was
// disposed by then.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.util.Disposer
import javax.swing.Timer

open class Alarm(private val parent: Disposable) {
  fun addRequest(request: Runnable, delayMillis: Int) {
    Timer(delayMillis) { if (!isDisposed) request.run() }.apply { isRepeats = false }.start()
  }

  /**
   * Modality state ignored, unlike the platform.
   */
  fun addRequest(request: Runnable, delayMillis: Int, modalityState: ModalityState) = addRequest(request, delayMillis)

  val isDisposed: Boolean get() = Disposer.isDisposed(parent)
}
