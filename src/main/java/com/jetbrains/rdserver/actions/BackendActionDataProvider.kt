package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection

// Gives data to the actions a client runs on the backend, from the client's session and the frontend's context
// (extension point backendActionDataProvider, in plugin.xml).
interface BackendActionDataProvider {
  /**
   * Called for each action request. It reads from snapshot and writes to sink, and with the host's
   * sink the first value set for a key wins.
   */
  fun dataSnapshot(sink: DataSink, snapshot: DataSnapshot)

  companion object {
    val EP_NAME: ExtensionPointName<BackendActionDataProvider> = ExtensionPointName("com.jetbrains.rdserver.backendActionDataProvider")
  }
}

/**
 * These key names also name ActionTimestampKeys, so a timestamp's data appears under them.
 */
object BackendDataKeys {
  @JvmField
  val PROJECT_SESSION: DataKey<ClientProjectSession> = DataKey.create("BACKEND_PROJECT_SESSION")

  @JvmField
  val PROJECT_VIEW_SELECTION: DataKey<BackendProjectViewSelection> = DataKey.create("BACKEND_PROJECT_VIEW_SELECTION")
}
