package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.ui.popup.ComponentPopupBuilder
import com.intellij.openapi.ui.popup.IPopupChooserBuilder
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.util.application
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import javax.swing.JComponent
import javax.swing.JList

// The backend's popup factory (in place of the host's): a client's session gets choosers that describe their
// popups for its frontend, and component popups only where its UI helper allows them.
class BackendPopupFactory : PopupFactoryImpl() {
  override fun <T> createPopupChooserBuilder(list: JList<T>): IPopupChooserBuilder<T> =
    frontendSession()?.let { BackendBePopupChooserBuilder(it, list) } ?: super.createPopupChooserBuilder(list)

  override fun createComponentPopupBuilder(content: JComponent, preferableFocusComponent: JComponent?): ComponentPopupBuilder {
    val session = frontendSession()
    check(session == null || BackendFeelLuckyUiHelper.getInstance(session).isComponentPopupAllowed) {
      "A component popup is not allowed for client ${session!!.clientId.value}"
    }
    return super.createComponentPopupBuilder(content, preferableFocusComponent)
  }

  private fun frontendSession(): ClientAppSession? =
    ClientSessionsUtil.getCurrentSession(application).takeIf { it.kind != ClientKind.LOCAL }
}
