// Stand-in for the host platform's UI DSL extensions: a control inside a collapsible panel (its expanded state a
// property), and a visibility switch that is not applied, as no frontend shows the control here.
package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

class CollapsiblePanel(val content: BeControl, val title: String, initiallyExpanded: Boolean) : BeControl() {
  private val expanded = Property(initiallyExpanded)

  fun isExpanded(): IProperty<Boolean> = expanded
}

fun BeControl.inCollapsiblePanel(title: String, initiallyExpanded: Boolean): CollapsiblePanel =
  CollapsiblePanel(this, title, initiallyExpanded)

fun BeControl.setVisibility(visible: Boolean) {}

/** The control and the controls inside it (none, as the models here hold no children). */
fun BeControl.descendants(): Sequence<BeControl> = sequenceOf(this)

fun <T : BeControl> BeControl.descendantsOfType(type: Class<T>): Sequence<T> = descendants().filterIsInstance(type)
