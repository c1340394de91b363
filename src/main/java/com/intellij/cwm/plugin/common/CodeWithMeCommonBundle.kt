package com.intellij.cwm.plugin.common

// The common message texts are not part of this copy: a message is its key.
object CodeWithMeCommonBundle {
  fun message(key: String, vararg params: Any?): String = key
}
