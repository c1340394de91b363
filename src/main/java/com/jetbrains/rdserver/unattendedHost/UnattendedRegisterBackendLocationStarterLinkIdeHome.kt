/*
 * Creates a symbolic link at linkPath pointing to the IDE home and returns the link path; it fails
 * if anything already exists at linkPath.
 */
package com.jetbrains.rdserver.unattendedHost

import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope

class UnattendedRegisterBackendLocationStarterLinkIdeHome(
  private val linkPath: Path,
  private val ideHome: Path,
) {
  suspend operator fun invoke(scope: CoroutineScope): Path {
    return Files.createSymbolicLink(linkPath, ideHome)
  }
}
