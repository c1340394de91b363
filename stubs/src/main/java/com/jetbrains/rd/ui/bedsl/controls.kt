// Stand-in for the host platform's UI DSL: a button and a link as protocol controls; the action is not wired, as
// no frontend shows them here.
package com.jetbrains.rd.ui.bedsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.rd.util.lifetime.Lifetime

fun button(text: String, lifetime: Lifetime, action: () -> Unit): BeControl = BeControl()

fun link(text: String, lifetime: Lifetime, action: () -> Unit): BeLink = BeLink()

fun <T : BeControl> T.withCustomShortcut(lifetime: Lifetime, shortcut: com.intellij.openapi.actionSystem.ShortcutSet,
                                         consume: Boolean, action: () -> Unit): T = this

fun <T : BeControl> T.withDoubleClick(lifetime: Lifetime, action: () -> Unit): T = this
