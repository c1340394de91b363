/*
 * Keeps the shared-session user state as rd reactive properties and collections that views can
 * observe, while subclasses supply jumping, following and lookup for their side. Users enter
 * connectableUsers through registerUser and leave it when the lifetime they were registered with
 * ends. The isHost extension compares a user's client id with the local one.
 */
package com.intellij.cwm.plugin.common.users

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rd.util.reactive.ViewableMap

// The users of a project's shared session as one side sees them: who is there, who follows this user, whom this
// user follows, and what can be done with a user.
abstract class UserManager(val project: Project) {
  val serviceLifetime: Lifetime = LifetimeDefinition()
  val connectableUsers: ViewableMap<RdUserId, ConnectableUser> = ViewableMap()
  val followersList: ViewableList<RdUserModel> = ViewableList()
  val me: Property<RdUserModel?> = Property(null)
  val leadProperty: Property<RdUserModel?> = Property(null)
  /**
   * lead returns the same Property object as leadProperty, so a value set through either one is
   * seen by observers of both.
   */
  val lead: Property<RdUserModel?> get() = leadProperty
  /**
   * Since this is a var, replacing the Property object leaves listeners attached to the old one
   * behind.
   */
  var recentLead: Property<RdUserModel?> = Property(null)
  val sessionEnabledProperty: Property<Boolean> = Property(false)

  /**
   * Open so that a subclass can forbid the actions; by default they are allowed.
   */
  open val cwmActionsAllowed: Boolean get() = true

  fun registerUser(lifetime: Lifetime, user: RdUserModel) {
    // Registering an id that is already present replaces the entry and resets it to disconnected,
    // because a new Property(false) is created each time.
    connectableUsers[user.userId] = ConnectableUser(user, Property(false))
    // Removal goes by id, so if user A is registered under lifetime L1 and then again under L2,
    // ending L1 also removes the newer L2 entry.
    lifetime.onTermination { connectableUsers.remove(user.userId) }
  }

  abstract fun jumpTo(user: RdUserModel)

  abstract fun startFollowing(user: RdUserModel)

  abstract fun stopFollowing()

  abstract fun requestFollowing(user: RdUserModel, force: Boolean)

  abstract fun requestStopFollowing(user: RdUserModel)

  abstract fun getUserById(id: RdUserId): RdUserModel?

  abstract fun getUserProperties(user: RdUserModel): RdUserProperties?

  open fun createUserActions(user: RdUserModel): List<AnAction> = emptyList()

  companion object {
    // Looks the manager up by this abstract class, so the concrete subclass must be registered as
    // the project's UserManager service.
    fun getInstance(project: Project): UserManager = project.getService(UserManager::class.java)
  }
}

// The host's user has the host's local client id.
val RdUserModel.isHost: Boolean get() = userId.clientIdValue == ClientId.localId.value
