/*
 * A plain mutable holder with no locking, shared by reference.
 * BeListPopupContentProvider.modifySettings writes requestFocus into it, and
 * BackendBeAbstractPopup reads its listeners.
 */
package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.util.Computable
import com.intellij.ui.ActiveComponent
import com.intellij.util.Processor
import java.awt.Component
import java.awt.Dimension
import javax.swing.JComponent

// The options of a popup that a client's frontend shows for the backend.
class BePopupSettings(val session: ClientAppSession) {
  var title: String? = null
  var adText: String? = null
  var footer: JComponent? = null
  var leftToolbarComponent: Component? = null
  var rightToolbarComponent: ActiveComponent? = null
  var pinCallback: Processor<in JBPopup>? = null
  var cancelCallback: Computable<Boolean>? = null
  /**
   * Entries may be null; BackendBeAbstractPopup.cancel skips nulls and calls onClosed on the rest
   * in list order.
   */
  val popupListeners: MutableList<JBPopupListener?> = ArrayList()
  var requestFocus: Boolean = true
  var resizable: Boolean = false
  var movable: Boolean = true
  var modal: Boolean = false
  var minimumSize: Dimension? = null
  var dimensionServiceKey: String? = null
  var useKeyForXYLocation: Boolean = false
  /**
   * By default the popup is cancelled by the cancel key, a click outside it or window
   * deactivation, but not when another window opens.
   */
  var cancelKeyEnabled: Boolean = true
  var cancelOnClickOutside: Boolean = true
  var cancelOnWindowDeactivation: Boolean = true
  var cancelOnOtherWindowOpen: Boolean = false
}
