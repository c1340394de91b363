package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Property

// Protocol model of a label: its text. Labels of the same text are equal.
class BeLabel(text: String) : BeControl() {
  val text: Property<String> = Property(text)

  /**
   * Equality and hash follow the current text, so a label whose text changes while it is a key in
   * a hashed set or map is lost to lookup.
   */
  override fun equals(other: Any?): Boolean = other is BeLabel && other.text.value == text.value

  override fun hashCode(): Int = text.value.hashCode()
}
