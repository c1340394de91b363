package com.jetbrains.thinclient

// The split frontend's message texts: a message is its key.
object PlatformFrontendSplitBundle {
  /**
   * The params are ignored, so the returned text is the raw key with no placeholders filled in.
   */
  fun message(key: String, vararg params: Any?): String = key
}
