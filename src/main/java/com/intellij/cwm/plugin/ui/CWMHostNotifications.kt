package com.intellij.cwm.plugin.ui

// The host's notifications; no display id is named.
object CWMHostNotifications {
  /**
   * The enum has no constants, so no DisplayId value can exist.
   */
  enum class DisplayId(val value: String)
}
