package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.reactive.Signal

// Protocol model of the plugin sync between the frontend and its backend.
class PluginsSyncModel {
  /**
   * A signal that is fired one way, so the sender gets no answer back.
   */
  val restartBackend = Signal<Boolean>()
}

val IProtocol.pluginsSyncModel: PluginsSyncModel
  get() = getOrCreateExtension(PluginsSyncModel::class) { PluginsSyncModel() }
