package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Property

// Protocol model of a label: its text.
class BeLabel(text: String) : BeControl() {
  val text: Property<String> = Property(text)
}
