package com.intellij.cwm.plugin.common.users

import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserModel

// Notifications about following; each is an entry point without a body.
object UserNotifications {
  /**
   * The body is empty, so onAccept never runs and a request asked through here is never accepted.
   */
  fun askForFollowOtherUser(project: Project, user: RdUserModel, force: Boolean, onAccept: () -> Unit) {}

  fun showFollowingRetargetNotification(project: Project, fromUser: RdUserModel, toUser: RdUserModel) {}
}
