package com.jetbrains.rdserver.ui.converters.utils

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.TrackOptions
import java.beans.PropertyChangeListener
import javax.swing.JComponent

// Keeps a control in step with its component's properties, while the options track component changes.
object ComponentPropertiesTrackerUtil {
  fun JComponent.trackComponentDefaultProperties(trackOptions: TrackOptions, control: BeControl, lifetime: Lifetime) =
    trackProperty("enabled", trackOptions, lifetime) { control.enabled.set(isEnabled) }

  /** Hands the client property's value to the handler now and at each change. */
  fun JComponent.trackComponentNamedProperty(name: String, trackOptions: TrackOptions, lifetime: Lifetime, handler: (Any?) -> Unit) {
    // The current value is handed over even when tracking is off, so the control starts out
    // matching the component.
    handler(getClientProperty(name))
    trackProperty(name, trackOptions, lifetime, handler)
  }

  private fun JComponent.trackProperty(name: String, trackOptions: TrackOptions, lifetime: Lifetime, handler: (Any?) -> Unit) {
    // Without component-change tracking no listener is added, and later changes are ignored.
    if (!trackOptions.componentChangeTrack) return
    // The handler gets only the new value. The old one is dropped.
    val listener = PropertyChangeListener { handler(it.newValue) }
    lifetime.bracketIfAlive({ addPropertyChangeListener(name, listener) }, { removePropertyChangeListener(name, listener) })
  }
}
