// Stand-in for the rd UI helper that describes an icon for the protocol (by its description).
package com.jetbrains.rd.ui.icons

import com.jetbrains.rd.ide.model.IconModel
import javax.swing.Icon

fun Icon.toModel(): IconModel = IconModel(toString())
