package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo

// Marks the UI interactions of an intention run for a client.
class IntentionActionFeelLuckyUiMarker(val action: IntentionAction) {
  companion object {
    /**
     * Each call builds a new marker around the given action, so two tokens for one action are
     * distinct objects.
     */
    fun createToken(action: IntentionAction): IntentionActionFeelLuckyUiMarker = IntentionActionFeelLuckyUiMarker(action)
  }
}

/** The preview as the frontend shows it; none of the previews here convert. */
fun IntentionPreviewInfo.toRd(): RdIntentionPreviewInfo? = null
