package com.jetbrains.rd.platform.codeWithMe

// The split connection's messages: a message is shown as its key.
object PlatformSplitBundle {
  /**
   * Any key, empty or unknown, comes back unchanged; nothing throws.
   */
  fun message(key: String): String = key
}
