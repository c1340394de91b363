package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property

// Protocol model of a control that the backend describes and the frontend shows.
open class BeControl {
  /**
   * Enabled by default; validation result and border stay unset until set.
   */
  val enabled: Property<Boolean> = Property(true)
  val validationResult: OptProperty<ValidationResult> = OptProperty()
  val border: OptProperty<BeBorder> = OptProperty()
}
