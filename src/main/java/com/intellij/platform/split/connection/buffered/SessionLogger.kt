/*
 * Top-level logger shared by session code, named after the BufferedConnection class.
 */
package com.intellij.platform.split.connection.buffered

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger

val sessionLogger: Logger = logger<BufferedConnection>()
