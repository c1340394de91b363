package com.jetbrains.rd.platform.codeWithMe

// The split connection's message texts are not part of this copy: a message is its key.
object PlatformSplitBundle {
  fun message(key: String): String = key
}
