package com.intellij.cwm.plugin.ui

// The host's notifications. No display id of one is named in this copy.
object CWMHostNotifications {
  enum class DisplayId(val value: String)
}
