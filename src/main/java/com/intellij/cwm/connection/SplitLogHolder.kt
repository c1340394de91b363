/*
 * Holds one shared logger, explicitly typed as Logger, whose category is the ConnectionManager
 * class, static for Java callers.
 */
package com.intellij.cwm.connection

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger

object SplitLogHolder {
  @JvmStatic
  val logger: Logger = logger<ConnectionManager>()
}
