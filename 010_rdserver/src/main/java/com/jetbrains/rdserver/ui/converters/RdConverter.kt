package com.jetbrains.rdserver.ui.converters

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component
import javax.swing.JLabel

// Converts a Swing component of one kind into the control model a client's frontend shows, tracking changes each
// way as the options say, for the lifetime.
interface RdConverter<T> {
  fun convert(component: T, trackOptions: TrackOptions, lifetime: Lifetime): BeControl
}

class TrackOptions(val session: ClientAppSession?, track: Boolean = true) {
  val modelChangeTrack: Boolean = track
  val componentChangeTrack: Boolean = track
  var beforeModelChange: (() -> Unit)? = null
  var afterModelChange: (() -> Unit)? = null
  var modelChangeComponentProvider: (() -> Component?)? = null
}

/** The frontend control of a component, from the converter of its kind; a label shows its text. */
fun Component.toBeModel(trackOptions: TrackOptions, lifetime: Lifetime): BeControl = when (this) {
  is JLabel -> BeLabel(text.orEmpty())
  else -> BeControl()
}
