/*
 * Wraps a SplitConnector and one LifetimeDefinition so callers can invoke the object like a
 * function to open a SplitConnection.
 */
package com.intellij.cwm.connection

import com.intellij.platform.split.connection.impl.frontend.session.SplitConnection
import com.intellij.platform.split.connection.impl.frontend.session.SplitConnector
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

class ConnectAction(private val connection: SplitConnector, private val lifetimeDefinition: LifetimeDefinition) {
  suspend operator fun invoke(): SplitConnection {
    // Each invocation passes the same lifetime definition that was given at construction.
    return connection.connect(lifetimeDefinition)
  }
}
