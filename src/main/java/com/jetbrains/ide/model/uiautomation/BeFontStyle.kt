/*
 * Font styles for control text; only monospace is defined.
 */
package com.jetbrains.ide.model.uiautomation

enum class BeFontStyle { MONOSPACE }
