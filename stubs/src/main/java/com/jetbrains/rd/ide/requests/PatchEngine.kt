// Stand-in for the host platform's PatchEngine: gathers the changes sent to a client into patches (called members
// only; no patch is ever open here).
package com.jetbrains.rd.ide.requests

import com.jetbrains.rd.ide.model.RdPatch

class PatchEngine {
  val hasActivePatch: Boolean get() = false

  fun softAssertThereIsNoActivePatch(reason: String) {}

  fun openAccumulatingSession(isNested: Boolean, name: String): Token = Token(Session())

  fun closeCurrentSession(reason: String) {}

  class Token(val session: Session) : AutoCloseable {
    override fun close() {}
  }

  class Session {
    val changeScope: Any? get() = null

    fun buildPatchAndClear(): RdPatch = RdPatch()
  }
}
