package com.intellij.cwm.plugin

// The backend's message texts: a message is shown as its key.
object CodeWithMeBackendBundle {
  /**
   * The key comes back unchanged, so every caller's text is the key itself.
   */
  fun message(key: String): String = key
}
