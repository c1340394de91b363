@file:JvmName("ConnectionLog")

package com.intellij.platform.split.connection.coroutines

import com.intellij.openapi.diagnostic.Logger

val logger: Logger = Logger.getInstance(PluginSerializerRegistry::class.java)
