/*
 * Suspends until the system settings publish a non-null lobby server configuration, then returns
 * that first value.
 */
package com.intellij.cwm.connection

import com.intellij.cwm.plugin.options.CodeWithMeSystemSettings
import com.intellij.cwm.plugin.options.LobbyServerConfiguration

import kotlinx.coroutines.flow.first

class LobbyConfigFetcher(private val settings: CodeWithMeSystemSettings) {
  suspend operator fun invoke(): LobbyServerConfiguration {
    // first with a predicate skips null emissions; if the flow completes before any non-null
    // value, it throws NoSuchElementException.
    return settings.currentConfig.first { it != null }
  }
}
