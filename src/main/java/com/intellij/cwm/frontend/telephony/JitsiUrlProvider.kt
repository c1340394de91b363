package com.intellij.cwm.frontend.telephony

// Gives the video-call URL of the current session, null when there is none.
interface JitsiUrlProvider {
  /**
   * Null is an ordinary result rather than an error, so callers must check for it.
   */
  fun getJitsiUrl(): String?
}
