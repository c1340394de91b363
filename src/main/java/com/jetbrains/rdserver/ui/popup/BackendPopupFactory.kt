package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.ui.popup.IPopupChooserBuilder
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.util.application
import javax.swing.JList

// The backend's popup factory (in place of the host's): a client's session gets choosers that describe their
// popups for its frontend.
class BackendPopupFactory : PopupFactoryImpl() {
  /**
   * Only a non-local session gets the frontend chooser; a local session falls back to the
   * platform's own chooser.
   */
  override fun <T> createPopupChooserBuilder(list: JList<T>): IPopupChooserBuilder<T> =
    frontendSession()?.let { BackendBePopupChooserBuilder(it, list) } ?: super.createPopupChooserBuilder(list)

  /**
   * The current session is always present; a local one maps to null here.
   */
  private fun frontendSession(): ClientAppSession? =
    ClientSessionsUtil.getCurrentSession(application).takeIf { it.kind != ClientKind.LOCAL }
}
