package com.intellij.platform.split.connection.impl.frontend.session

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

// The frontend end of a split connection: open while its lifetime lives.
class SplitConnection(val lifetime: Lifetime)

// Opens the frontend end of the split connection, bound to the given lifetime.
class SplitConnector {
  /**
   * The connection gets a lifetime nested in the given definition, so terminating the definition
   * also ends the connection.
   */
  suspend fun connect(lifetimeDefinition: LifetimeDefinition): SplitConnection = SplitConnection(lifetimeDefinition.createNested())
}
