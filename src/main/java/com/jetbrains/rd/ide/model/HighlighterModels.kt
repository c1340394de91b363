package com.jetbrains.rd.ide.model

// Protocol models of highlighting: a text attributes key, by name, and how a highlighter of it is shown.

data class TextAttributesKeyModel(val externalName: String)

/**
 * Data class: equal only with the same key and layer.
 */
data class HighlighterPropertiesModel(val key: TextAttributesKeyModel, val layer: Int)
