package com.intellij.platform.split.connection.polling

import com.intellij.openapi.diagnostic.Logger

internal class PrimaryLogHolder {
  companion object {
    @JvmStatic
    val logger: Logger = Logger.getInstance(ConnectionSession::class.java)
  }
}
