package com.intellij.cwm.plugin.common.users

// Marks the following requests this side sends itself, so that their echo is not taken for a remote request.
object UserRequestFollowingCookie {
  @Volatile
  var isLocalChange: Boolean = false
    private set

  /**
   * Not reentrant: a nested using clears the flag when the inner action ends, even though the
   * outer one is still running.
   */
  fun using(action: () -> Unit) {
    isLocalChange = true
    try {
      action()
    }
    finally {
      isLocalChange = false
    }
  }
}
