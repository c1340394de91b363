/*
 * Checks that the fetcher reads the application's registered settings at every call rather than
 * keeping an earlier value. It yields Loading before any configuration is set, and after
 * currentConfig changes it yields the object stored there.
 */
package com.intellij.cwm.connection

import com.intellij.cwm.plugin.options.CodeWithMeSystemSettings
import com.intellij.cwm.plugin.options.LobbyServerConfiguration
import com.intellij.cwm.plugin.options.LobbyUrl
import com.intellij.openapi.application.ApplicationManager
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import java.net.URL

class LobbyConfigFetcherTest {
  @Test
  fun `gives the configuration the registered settings hold now, Loading until one is set`() {
    val settings = ApplicationManager.getApplication().getService(CodeWithMeSystemSettings::class.java)
    val fetcher = LobbyConfigFetcher(settings)
    assertSame(LobbyServerConfiguration.Loading, runBlocking { fetcher() })

    val public = LobbyServerConfiguration.Public(LobbyUrl(URL("https://lobby.example/"), isEditable = false))
    settings.currentConfig.value = public
    // assertSame proves the stored instance itself comes back, not an equal copy.
    assertSame(public, runBlocking { fetcher() })
  }
}
