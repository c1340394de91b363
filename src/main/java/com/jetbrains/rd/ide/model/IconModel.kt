package com.jetbrains.rd.ide.model

// Protocol model of an icon, by its description.
data class IconModel(val description: String)
