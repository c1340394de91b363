package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList

// Protocol models of combo boxes: the items (as controls) and the selected index; an editable one has an editor.
class BeComboBox : BeControl() {
  val values: ViewableList<BeControl> = ViewableList()
  /**
   * -1 means no item is selected, and is the starting value.
   */
  val selectedIndex: Property<Int> = Property(-1)
}

/**
 * Has its own items and selection like BeComboBox but is not a subclass of it; it adds an editor
 * control and a validation style.
 */
class BeEditorComboBox(val editor: BeControl) : BeControl() {
  val values: ViewableList<BeControl> = ViewableList()
  val selectedIndex: Property<Int> = Property(-1)
  val validationStyle: OptProperty<ValidationStyle> = OptProperty()
}
