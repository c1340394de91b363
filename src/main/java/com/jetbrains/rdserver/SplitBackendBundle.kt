package com.jetbrains.rdserver

// The backend's message texts are not part of this copy: a message is its key.
object SplitBackendBundle {
  fun message(key: String): String = key
}
