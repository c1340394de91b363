package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.PathManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.file.Path

// Registers a folder (args[1]) as a location of this backend: creates it and links the running program's home into
// it. A launch with this command that reaches the running program registers there; a start registers, then exits.
class UnattendedRegisterBackendLocationStarter : ModernApplicationStarter() {
  override suspend fun start(args: List<String>) {
    withContext(Dispatchers.IO) {
      // Registration runs first; if it throws, the exit is never reached.
      register(args, null)
      UnattendedRegisterBackendLocationStarterExitApplication()(this)
    }
  }

  override fun canProcessExternalCommandLine(): Boolean = true

  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult =
    withContext(Dispatchers.IO) {
      // Reports exit code 0 with the link path as output; a failed registration throws instead.
      CliResult(0, register(args, currentDirectory).toString())
    }

  private suspend fun CoroutineScope.register(args: List<String>, currentDirectory: String?): Path {
    // A relative args[1] resolves against the caller's directory, or else the working directory;
    // fewer than two arguments throw.
    val userProvidedDist = Path.of(currentDirectory ?: "").resolve(args[1])
    val dist = UnattendedRegisterBackendLocationStarterCreateDistDirectory(userProvidedDist)(this)
    val ideHome = Path.of(PathManager.getHomePath()).toAbsolutePath()
    // The link takes the home folder's last name, so home /a/ide under /b gives the link /b/ide.
    val link = UnattendedRegisterBackendLocationStarterLinkIdeHome(dist.resolve(ideHome.fileName), ideHome)(this)
    println("Backend location registered: $link -> $ideHome")
    return link
  }
}
