// Stand-in for the host platform's IntentionPreviewInfo: what an intention would change (nothing to show here).
package com.intellij.codeInsight.intention.preview

open class IntentionPreviewInfo
