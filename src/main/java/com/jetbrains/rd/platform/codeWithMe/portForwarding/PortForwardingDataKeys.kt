package com.jetbrains.rd.platform.codeWithMe.portForwarding

import com.intellij.openapi.actionSystem.DataKey

// Data keys of port forwarding: the suggestion an action is performed on.
object PortForwardingDataKeys {
  /**
   * JvmField exposes the key to Java callers as a plain static field.
   */
  @JvmField
  val SUGGESTION: DataKey<Suggestion> = DataKey.create("PORT_FORWARDING_SUGGESTION")
}

// A suggestion to forward a port, shown to a client.
class Suggestion
