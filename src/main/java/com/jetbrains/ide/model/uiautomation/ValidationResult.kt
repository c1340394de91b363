package com.jetbrains.ide.model.uiautomation

// Protocol models of a control's validation: its outcome, and how the frontend shows it.
data class ValidationResult(val state: ValidationStates)

enum class ValidationStyle { Border, InnerBorder }
