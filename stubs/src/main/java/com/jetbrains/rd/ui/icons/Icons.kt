// Stand-in for the rd UI helpers that describe an icon for the protocol (by its description) and back (no icon is
// rebuilt from a description here).
package com.jetbrains.rd.ui.icons

import com.jetbrains.rd.ide.model.IconModel
import javax.swing.Icon

fun Icon.toModel(): IconModel = IconModel(toString())

fun IconModel.fromModel(): Icon? = null
