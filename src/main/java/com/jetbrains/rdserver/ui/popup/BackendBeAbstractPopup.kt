package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.ui.popup.JBPopup
import com.jetbrains.rdserver.ui.popup.settings.BeListPopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupSettings
import java.awt.Window

// A popup that a client's frontend shows for the backend, with its options and content.
class BackendBeAbstractPopup(
  val settings: BePopupSettings,
  contentProvider: BeListPopupContentProvider<*>?,
) : JBPopup {
  /**
   * Holds the constructor's provider until setPopupContentProvider replaces it; it can be set from
   * outside only through that method.
   */
  var contentProvider: BeListPopupContentProvider<*>? = contentProvider
    private set

  override var isVisible: Boolean = false
    private set

  fun setPopupContentProvider(provider: BeListPopupContentProvider<*>) {
    contentProvider = provider
  }

  override fun showInFocusCenter() {
    isVisible = true
  }

  override fun cancel() {
    isVisible = false
    // Listeners hear of the close after the popup is marked hidden; null entries in the list are
    // skipped.
    settings.popupListeners.forEach { it?.onClosed(this) }
  }

  companion object {
    /**
     * Per thread, so a marker set during one interaction is never visible from another thread.
     */
    internal val currentMarker = ThreadLocal<Any?>()

    /** The marker of the UI interaction running on this thread, null outside one. */
    @JvmStatic
    fun marker(): Any? = currentMarker.get()

    /** The window of the client's popup of that id (none: the popups here are shown by the frontends). */
    @JvmStatic
    fun getPopupWindow(id: Int, session: ClientAppSession): Window? = null
  }
}
