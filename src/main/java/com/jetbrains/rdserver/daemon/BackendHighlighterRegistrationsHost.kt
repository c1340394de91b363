/*
 * Builds the default highlighter properties for an attributes key. Every key gets its model by
 * external name plus the same fixed layer value.
 */
package com.jetbrains.rdserver.daemon

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.jetbrains.rd.ide.model.HighlighterPropertiesModel
import com.jetbrains.rd.ide.model.TextAttributesKeyModel

// How the frontend shows the backend's highlighters of a key.
object BackendHighlighterRegistrationsHost {
  private const val ADDITIONAL_SYNTAX_LAYER = 5000

  fun createDefaultProperties(key: TextAttributesKey): HighlighterPropertiesModel =
    HighlighterPropertiesModel(key.toModel(), ADDITIONAL_SYNTAX_LAYER)
}

/**
 * Only the external name is sent, not the key's attributes.
 */
fun TextAttributesKey.toModel(): TextAttributesKeyModel = TextAttributesKeyModel(externalName)
