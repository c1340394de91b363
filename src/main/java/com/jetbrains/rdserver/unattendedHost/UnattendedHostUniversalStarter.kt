/*
 * Prepares a remote-dev host and then hands control to an ordinary application starter. Every
 * entry point first drops the command name and strips remote-dev arguments; the first remaining
 * argument picks the delegate starter, falling back to IdeStarter. Both premain and start run a
 * shared setup step before delegating. External command lines are cleaned the same way before
 * processing.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.ide.CommandLineProcessor
import com.intellij.idea.IdeStarter
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.asContextElement
import com.jetbrains.rdserver.ports.PortSpec
import com.jetbrains.rdserver.ports.PortSpecs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.EmptyCoroutineContext

open class UnattendedHostUniversalStarter : ModernApplicationStarter() {
  // Skips the command name and removes the remote-dev specific arguments
  private fun getCleanedArguments(args: List<String>): List<String> {
    // The leading command name is dropped before stripping, so the cleaned list starts at the
    // delegate's own command, if there is one.
    return UnattendedStarterUtil.stripRemoteDevArguments(args.drop(1))
      .toList()
  }

  open val defaultPort: PortSpec = PortSpecs.unattendedHost

  override val isHeadless: Boolean = false

  override fun premain(args: List<String>) {
    UnattendedStarterUtil.premain()

    val cleanedArguments = getCleanedArguments(args)
    getDelegateStarter(cleanedArguments).premain(cleanedArguments)
  }

  /**
   * An empty cleaned list or an unknown command name both yield IdeStarter.
   */
  private fun getDelegateStarter(args: List<String>): ApplicationStarter =
    args.getOrNull(0)?.let { ApplicationStarter.findStarter(it) } ?: IdeStarter()

  override suspend fun start(args: List<String>) {
    // This call gets the arguments before remote-dev ones are stripped, so it still sees them.
    UnattendedStarterUtil.start(defaultPort, args.drop(1))
    val cleanedArguments = getCleanedArguments(args)
    beforeDelegatingInStart(cleanedArguments)
    val delegateStarter = getDelegateStarter(cleanedArguments)
    if (delegateStarter is ModernApplicationStarter) {
      delegateStarter.start(cleanedArguments)
    } else {
      // NOT_IN_EDT keeps the caller's context; ANY_MODALITY runs on the EDT with any modality;
      // other values run on the EDT.
      withContext(
        when (delegateStarter.requiredModality) {
          ApplicationStarter.NOT_IN_EDT -> EmptyCoroutineContext
          ApplicationStarter.ANY_MODALITY -> Dispatchers.EDT + ModalityState.any().asContextElement()
          else -> Dispatchers.EDT
        }
      ) {
        delegateStarter.main(cleanedArguments)
      }
    }
  }

  /**
   * Subclass hook that runs after setup and before the delegate is chosen; it does nothing by
   * default.
   */
  open suspend fun beforeDelegatingInStart(args: List<String>) {

  }

  override fun canProcessExternalCommandLine(): Boolean = true

  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
    val cleanedArguments = getCleanedArguments(args)
    val result = CommandLineProcessor.processExternalCommandLine(cleanedArguments, currentDirectory)
    // Suspends until the processor's future completes.
    return result.future.await()
  }
}
