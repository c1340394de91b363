package com.intellij.cwm.frontend.users

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.components.service
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.util.reactive.Property

// The frontend's control session with an unattended host, once one is open.
class ThinClientUnattendedHostControlHost {
  /**
   * Null until a control session opens; the reactive Property lets observers follow each change.
   */
  val session: Property<UnattendedHostControlSession?> = Property(null)

  companion object {
    fun getInstance(): ThinClientUnattendedHostControlHost = service()
  }
}

/**
 * Each link in the chain from session to remote session may be null, so callers have to walk it
 * with safe calls.
 */
class UnattendedHostControlSession(val model: UnattendedHostControlModel?)

class UnattendedHostControlModel(val session: Property<UnattendedHostRemoteSession?>?)

// The host side of the control session: it can disconnect a user.
interface UnattendedHostRemoteSession {
  fun createKickAction(user: RdUserModel): AnAction
}
