package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.OptProperty

// Protocol model of a progress gauge and its colour.
class BeProgress {
  /**
   * Unset until set; BeProgress does not extend BeControl.
   */
  val color: OptProperty<BeProgressColor> = OptProperty()
}

enum class BeProgressColor { Yellow, Red, Green }
