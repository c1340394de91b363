// Stand-in for the host platform's icon models (called members only): an icon described by the backend.
package com.jetbrains.rd.ui.icons

import javax.swing.Icon

class IconModel

fun IconModel.fromModel(): Icon? = null
