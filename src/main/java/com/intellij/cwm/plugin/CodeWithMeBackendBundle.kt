package com.intellij.cwm.plugin

// The backend's message texts are not part of this copy: a message is its key.
object CodeWithMeBackendBundle {
  fun message(key: String): String = key
}
