package com.jetbrains.rdserver.ui.converters

import com.intellij.ide.ui.newItemPopup.NewItemSimplePopupPanel
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.custom.NewItemSimplePopupPanelConverter
import java.awt.Component
import javax.swing.JComboBox
import javax.swing.JLabel

// Converts a Swing component of one kind into the control model a client's frontend shows, tracking changes each
// way as the options say, for the lifetime.
interface RdConverter<T> {
  fun convert(component: T, trackOptions: TrackOptions, lifetime: Lifetime): BeControl
}

/**
 * One flag sets both directions: writing frontend changes into the component, and sending
 * component changes to the frontend.
 */
class TrackOptions(val session: ClientAppSession?, track: Boolean = true, val conversionContext: BeConversionContext? = null) {
  val modelChangeTrack: Boolean = track
  val componentChangeTrack: Boolean = track
  /**
   * These hooks run just before and just after a frontend change is written into the component.
   * The provider may name another component to receive the change.
   */
  var beforeModelChange: (() -> Unit)? = null
  var afterModelChange: (() -> Unit)? = null
  var modelChangeComponentProvider: (() -> Component?)? = null
}

/** The frontend control of a component, from the converter of its kind (made when needed); a label shows its text. */
@Suppress("UNCHECKED_CAST")
fun Component.toBeModel(trackOptions: TrackOptions, lifetime: Lifetime): BeControl = when (this) {
  is JComboBox<*> -> JComboBoxConverter<Any?>().convert(this as JComboBox<Any?>, trackOptions, lifetime)
  is JLabel -> BeLabel(text.orEmpty())
  is NewItemSimplePopupPanel -> NewItemSimplePopupPanelConverter().convert(this, trackOptions, lifetime)
  else -> BeControl()
}

/** The client property of a component's validation outcome, and its values. */
const val VALIDATION_PROPERTY_NAME: String = "JComponent.outline"
const val VALIDATION_PROPERTY_ERROR: String = "error"
const val VALIDATION_PROPERTY_WARNING: String = "warning"

/** The client property of a component that is shown with an empty border instead of its default one. */
const val NEED_BORDER_NO_BOUNDS_FUCKING_JB_JCOMPONENT_SUBCLASSES: String = "BeControl.emptyBorder"


/** Where a component is converted, when not for a client's own dialogs: inside a remotely painted window. */
enum class BeConversionContext { LUX }
