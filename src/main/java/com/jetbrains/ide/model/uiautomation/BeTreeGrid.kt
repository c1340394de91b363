package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList

// Protocol models of a text box, and of a tree grid: its lines under a hidden root, which is selected, and how the
// frontend scrolls it.
class BeTextBox : BeControl() {
  val validationStyle: OptProperty<ValidationStyle> = OptProperty()
}

class BeTreeGridLine : BeControl() {
  val children: ViewableList<BeTreeGridLine> = ViewableList()
  /**
   * Lines start unselected.
   */
  val isSelected: Property<Boolean> = Property(false)
}

class BeTreeGrid : BeControl() {
  /**
   * Each grid has its own root line; top-level lines go in its children.
   */
  val fakeRoot: BeTreeGridLine = BeTreeGridLine()
  val configuration: BeTreeGridConfiguration = BeTreeGridConfiguration()
}

class BeTreeGridConfiguration {
  val autoScroll: OptProperty<BeScrollSettings> = OptProperty()
}

enum class BeScrollSettings { AUTOSCROLL_TO_SELECTION }
