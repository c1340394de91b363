// Stand-in for the host platform's command-line result types and the processing of a command line that a second
// launch forwards to the running program (it opens each argument as a project).
package com.intellij.ide

import com.intellij.idea.IdeStarter
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import java.nio.file.Path

data class CliResult(val returnCode: Int, val message: String?)

class CommandLineProcessorResult(val future: Deferred<CliResult>)

object CommandLineProcessor {
  suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CommandLineProcessorResult {
    val base = Path.of(currentDirectory ?: "")
    IdeStarter().start(args.map { base.resolve(it).toString() })
    return CommandLineProcessorResult(CompletableDeferred(CliResult(0, null)))
  }
}
