/*
 * Supplies the two hooks that the base FollowMeManager needs. The thread check asserts the Swing
 * event dispatch thread, and a retarget of following leads to no action here.
 */
package com.intellij.cwm.plugin.following

import com.intellij.codeWithMe.ClientId
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

// The host's FollowMeManager of a project (the project service).
class FollowMeManagerImpl : FollowMeManager(LifetimeDefinition()) {
  override fun assertIsDispatchThread() = ThreadingAssertions.assertEventDispatchThread()

  override fun onFollowingRetargeted(transitiveFollowId: ClientId, who: ClientId, whomUser: RdUserModel) {
  }
}
