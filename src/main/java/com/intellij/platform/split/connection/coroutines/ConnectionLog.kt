/*
 * Holds one shared logger, categorized under the ConnectionCreatorRegistry class rather than this
 * object.
 */
package com.intellij.platform.split.connection.coroutines

import com.intellij.openapi.diagnostic.Logger

object ConnectionLog {
  @JvmStatic
  val logger: Logger = Logger.getInstance(ConnectionCreatorRegistry::class.java)
}
