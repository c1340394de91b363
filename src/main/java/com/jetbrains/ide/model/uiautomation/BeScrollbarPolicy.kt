/*
 * Scrollbar policies a control can ask for; only vertical exists.
 */
package com.jetbrains.ide.model.uiautomation

enum class BeScrollbarPolicy { VERTICAL }
