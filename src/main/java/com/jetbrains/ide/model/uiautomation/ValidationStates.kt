package com.jetbrains.ide.model.uiautomation

// Protocol model of the outcome of a control's validation.
enum class ValidationStates { validationPassed, validationError, validationWarning }
