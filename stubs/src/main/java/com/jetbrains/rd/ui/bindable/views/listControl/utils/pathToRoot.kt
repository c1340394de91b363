// Stand-in for the rd UI helper that gives a component and its parents up to the root.
package com.jetbrains.rd.ui.bindable.views.listControl.utils

import java.awt.Component

fun pathToRoot(component: Component): Sequence<Component> = generateSequence(component) { it.parent }
