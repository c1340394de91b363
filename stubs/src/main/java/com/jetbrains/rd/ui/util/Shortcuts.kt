// Stand-in for the rd UI helper that gives a shortcut set as texts (none: the shortcut sets here hold no keys).
package com.jetbrains.rd.ui.util

import com.intellij.openapi.actionSystem.ShortcutSet

fun ShortcutSet.getStringPresentation(): List<String> = emptyList()
