/*
 * Holds one shared logger named after SocketConnection, static for Java callers.
 */
package com.intellij.platform.split.connection.polling

import com.intellij.openapi.diagnostic.Logger

internal class SocketConnectionLogHolder {
  companion object {
    @JvmStatic
    val logger: Logger = Logger.getInstance(SocketConnection::class.java)
  }
}
