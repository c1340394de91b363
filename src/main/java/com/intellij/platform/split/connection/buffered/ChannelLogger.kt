/*
 * Top-level logger shared by channel code, named after the BufferedWriteChannel class.
 */
package com.intellij.platform.split.connection.buffered

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger

val channelLogger: Logger = logger<BufferedWriteChannel<*>>()
