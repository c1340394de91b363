package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.ui.popup.JBPopup
import com.jetbrains.rdserver.ui.popup.settings.BeListPopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupSettings
import java.awt.Window

// A popup that a client's frontend shows for the backend, with its options and content.
class BackendBeAbstractPopup(
  private val settings: BePopupSettings,
  private var contentProvider: BeListPopupContentProvider<*>?,
) : JBPopup {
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
    settings.popupListeners.forEach { it?.onClosed(this) }
  }

  companion object {
    @JvmStatic
    fun marker(): Any? = null

    /** The window of the client's popup of that id (none: the popups here are shown by the frontends). */
    @JvmStatic
    fun getPopupWindow(id: Int, session: ClientAppSession): Window? = null
  }
}
