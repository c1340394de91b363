package com.jetbrains.thinclient

// The split frontend's message texts are not part of this copy: a message is its key.
object PlatformFrontendSplitBundle {
  fun message(key: String, vararg params: Any?): String = key
}
