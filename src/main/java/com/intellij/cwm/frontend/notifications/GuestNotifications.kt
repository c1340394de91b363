/*
 * Groups the calls that tell a guest why joining failed or why a session ended. Every dialog
 * function takes an optional onClose callback, null by default. Nothing here calls it, so a caller
 * must not rely on onClose to continue its own flow.
 */
package com.intellij.cwm.frontend.notifications

import com.intellij.openapi.project.Project

// The dialogs and notifications a guest is shown; each is an entry point without a body.
object GuestNotifications {
  fun showGuestLimitReachedDialog(onClose: (() -> Unit)? = null) {}

  fun showNoRetriesLeftDialog(onClose: (() -> Unit)? = null) {}

  fun showSessionNotFoundDialog(message: String, onClose: (() -> Unit)? = null) {}

  fun showCwmConnectionDeclinedDialog(message: String?, onClose: (() -> Unit)? = null) {}

  fun showFreeSessionEndedDialog(onClose: (() -> Unit)? = null) {}

  fun showKickedByHostDialog(onClose: (() -> Unit)? = null) {}

  fun showSessionEndedByHostDialog(message: String?, onClose: (() -> Unit)? = null) {}

  fun showCwmHostExitingDialog(message: String?, onClose: (() -> Unit)? = null) {}

  fun showCwmErrorDialog(message: String, onClose: (() -> Unit)? = null) {}

  fun showFollowingStoppedNotification(project: Project) {}
}
