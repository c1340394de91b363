package com.jetbrains.thinclient.connection.decline

import com.intellij.platform.split.connection.ConnectionDeclineReason

// The text a guest is shown for a declined connection.
class DeclineReasonText(private val reason: ConnectionDeclineReason) {
  /**
   * Returns the reason's name unchanged, with no lookup of wording.
   */
  fun text(): String = reason.name
}
