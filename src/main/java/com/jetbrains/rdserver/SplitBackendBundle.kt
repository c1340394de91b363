package com.jetbrains.rdserver

// The backend's message texts, by key: a message reads as its key.
object SplitBackendBundle {
  /**
   * Returns the key itself, so a missing text never throws.
   */
  fun message(key: String): String = key
}
