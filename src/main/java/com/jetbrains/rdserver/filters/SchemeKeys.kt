package com.jetbrains.rdserver.filters

import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.TextAttributes

// The key of the scheme whose attributes equal the given ones.
internal fun tryRecoverKey(scheme: EditorColorsScheme, attributes: TextAttributes?): TextAttributesKey? =
  attributes?.let { scheme.attributesKeys.firstOrNull { key -> scheme.getAttributes(key) == attributes } }
