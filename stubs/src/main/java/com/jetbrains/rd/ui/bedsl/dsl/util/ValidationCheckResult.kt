// Stand-in for the host platform's UI DSL validation outcome: a message, its details and the state to show.
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.ValidationStates

class ValidationCheckResult(
  val message: String?,
  val details: String? = null,
  val state: ValidationStates = ValidationStates.validationError,
)
