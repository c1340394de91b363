// Stand-in for the host platform's application starters: a starter is registered in plugin.xml as
// <appStarter id="..." implementation="..."/> and found by its id.
package com.intellij.openapi.application

import com.intellij.ide.CliResult
import com.intellij.ide.plugins.PluginManagerCore
import kotlinx.coroutines.runBlocking

interface ApplicationStarter {
  val requiredModality: Int get() = NOT_IN_EDT

  fun premain(args: List<String>) {}

  fun main(args: List<String>)

  companion object {
    const val NOT_IN_EDT: Int = 0
    const val ANY_MODALITY: Int = 1

    fun findStarter(key: String): ApplicationStarter? =
      PluginManagerCore.extensions("com.intellij.appStarter").indexOfFirst { it["id"] == key }
        .takeIf { it >= 0 }
        ?.let { ApplicationManager.getApplication().extensions("com.intellij.appStarter")[it] as ApplicationStarter }
  }
}

abstract class ModernApplicationStarter : ApplicationStarter {
  open val isHeadless: Boolean get() = true

  abstract suspend fun start(args: List<String>)

  final override fun main(args: List<String>) = runBlocking { start(args) }

  open fun canProcessExternalCommandLine(): Boolean = false

  open suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult =
    CliResult(1, "External commands are not supported")
}
