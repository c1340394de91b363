/*
 * Holds one shared logger named after ConnectionSession, static for Java callers.
 */
package com.intellij.platform.split.connection.polling

import com.intellij.openapi.diagnostic.Logger

internal class ConnectionSessionLogHolder {
  companion object {
    @JvmStatic
    val logger: Logger = Logger.getInstance(ConnectionSession::class.java)
  }
}
