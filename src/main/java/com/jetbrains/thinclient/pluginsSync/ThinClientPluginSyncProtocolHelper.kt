/*
 * Fires the restart-backend signal of the plugins-sync model over the given protocol, carrying the
 * restart flag.
 */
package com.jetbrains.thinclient.pluginsSync

import com.jetbrains.codeWithMe.model.pluginsSyncModel
import com.jetbrains.rd.framework.IProtocol

object ThinClientPluginSyncProtocolHelper {
  fun requestBackendRestart(protocol: IProtocol, restart: Boolean) {
    protocol.pluginsSyncModel.restartBackend.fire(restart)
  }
}
