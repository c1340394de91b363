/*
 * Creates the user-provided distribution directory and any missing parents, then returns it; a
 * directory already at that path is not an error.
 */
package com.jetbrains.rdserver.unattendedHost

import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope

class UnattendedRegisterBackendLocationStarterCreateDistDirectory(private val userProvidedDist: Path) {
  suspend operator fun invoke(scope: CoroutineScope): Path {
    return Files.createDirectories(userProvidedDist)
  }
}
