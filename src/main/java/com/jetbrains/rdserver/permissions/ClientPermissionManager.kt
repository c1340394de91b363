package com.jetbrains.rdserver.permissions

import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession

// A client's permissions in a project (per-client project service): the controller may write files from the start,
// a guest once the host grants it.
class ClientPermissionManager(session: ClientProjectSession) {
  /**
   * Volatile so that a grant made on one thread is seen by readers on other threads without
   * locking.
   */
  @Volatile
  var fileWriteAccess: Boolean = session.appSession.kind == ClientKind.CONTROLLER

  fun hasFileWriteAccess(): Boolean = fileWriteAccess

  companion object {
    fun getInstance(session: ClientProjectSession): ClientPermissionManager = session.getService(ClientPermissionManager::class.java)
  }
}
