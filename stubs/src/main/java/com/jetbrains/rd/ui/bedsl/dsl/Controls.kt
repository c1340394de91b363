// Stand-in for the rd UI DSL that builds control models: a combo box over items (each shown as a control; a
// selection made on the model hands back the control shown at that index now), and a control with a border.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeBorder
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime

fun <T> combobox(lifetime: Lifetime, items: List<T>, selected: T, id: String, onSelected: (T) -> Unit, present: (T) -> BeControl): BeComboBox =
  BeComboBox().apply {
    values.addAll(items.map(present))
    selectedIndex.set(items.indexOf(selected))
    @Suppress("UNCHECKED_CAST")
    selectedIndex.change.advise(lifetime) { index -> (values.getOrNull(index) as T?)?.let(onSelected) }
  }

fun BeControl.withBorder(border: BeBorder): BeControl = apply { this.border.set(border) }
