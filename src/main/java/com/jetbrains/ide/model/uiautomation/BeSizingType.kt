/*
 * Two sizing modes for a control's layout: Fit and Fill.
 */
package com.jetbrains.ide.model.uiautomation

enum class BeSizingType { Fit, Fill }
