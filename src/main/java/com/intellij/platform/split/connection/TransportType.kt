package com.intellij.platform.split.connection

// A kind of transport a split connection runs over, named by its string id.
data class TransportType(val stringId: String) {
  override fun toString(): String = stringId
}
