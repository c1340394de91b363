package com.intellij.cwm.plugin.common

// The common message texts: a message is shown as its key.
object CodeWithMeCommonBundle {
  /**
   * The params are ignored, so placeholders in the key stay unfilled.
   */
  fun message(key: String, vararg params: Any?): String = key
}
