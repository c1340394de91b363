/*
 * Exercises the registerBackendLocation application starter, looked up by its command name,
 * through both of its entry points. Each run creates the named folder and puts a symbolic link
 * inside it. The link is named after the last segment of the IDE home path and points at the home.
 * The external command line resolves a relative path against the given current directory and
 * reports return code 0. start takes a path and then files an exit request with the application.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.PathManager
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class UnattendedRegisterBackendLocationStarterTest {
  /**
   * The home path is made absolute so that it can be compared directly with the target read from
   * the link.
   */
  private val home = Path.of(PathManager.getHomePath()).toAbsolutePath()
  private val starter = ApplicationStarter.findStarter("registerBackendLocation") as ModernApplicationStarter

  @Test
  fun `external command line creates the folder and links the home into it`(@TempDir dir: Path) = runBlocking {
    assertTrue(starter.canProcessExternalCommandLine())
    // The relative dists/one is resolved against the temp dir that is passed as the current
    // directory.
    val result = starter.processExternalCommandLine(listOf("registerBackendLocation", "dists/one"), dir.toString())

    // The link is at dir/dists/one/<home folder name>; for example, a home at /opt/ide gives
    // dists/one/ide.
    val link = dir.resolve("dists/one").resolve(home.fileName)
    assertEquals(0, result.returnCode)
    assertEquals(home, Files.readSymbolicLink(link))
  }

  @Test
  fun `start registers the location, then exits the application`(@TempDir dir: Path) = runBlocking {
    val exits = ApplicationManager.getApplication().exitRequests
    // Only the requests added after this size are counted, so exit requests made by earlier tests
    // do not affect the result.
    val before = exits.size
    starter.start(listOf("registerBackendLocation", dir.resolve("dist").toString()))

    assertEquals(home, Files.readSymbolicLink(dir.resolve("dist").resolve(home.fileName)))
    // start adds exactly one exit request, with the flags false, true, false.
    assertEquals(listOf(false, true, false), exits.drop(before).single())
  }
}
