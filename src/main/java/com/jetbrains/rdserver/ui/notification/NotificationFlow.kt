package com.jetbrains.rdserver.ui.notification

import com.intellij.openapi.util.registry.Registry

// Whether the host is told, with a wait for the connection's end, when a client's connection terminates.
internal fun isNotificationFlowEnabled(): Boolean = Registry.`is`("rdserver.notification.flow", true)
