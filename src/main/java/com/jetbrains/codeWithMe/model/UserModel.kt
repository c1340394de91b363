package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rd.util.reactive.ViewableMap

// Protocol model of a session's users: who is there, who follows this user, whom this user follows, and the
// requests between them.
class UserModel {
  /**
   * Both maps are keyed by the user's id; nothing here makes a user in users also have an entry in
   * userProperties.
   */
  val users: ViewableMap<RdUserId, RdUserModel> = ViewableMap()
  val userProperties: ViewableMap<RdUserId, RdUserProperties> = ViewableMap()
  val followers: ViewableList<RdUserId> = ViewableList()
  /**
   * Null means this user follows no one, and it starts that way.
   */
  val follow: Property<RdUserId?> = Property(null)
  val followingRequest: Signal<RdUserFollowingRequest> = Signal()
  val stopFollowingRequest: Signal<RdUserId> = Signal()
  val followingRetarget: Signal<RdUserFollowingRetarget> = Signal()
  val jumpTo: Signal<RdUserId> = Signal()
}

class RdUserFollowingRequest(val userId: RdUserId, val force: Boolean)

class RdUserFollowingRetarget(val fromUser: RdUserModel, val toUser: RdUserModel)
