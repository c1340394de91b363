/*
 * Checks that CommandLineFetcher, built from a process id and invoked as a function, returns that
 * process's command line, both for this JVM and for a child it starts.
 */
package com.jetbrains.rdserver.processes

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CommandLineFetcherTest {
  @Test
  fun `the command line of this process and of a child it starts`() = runBlocking {
    assertTrue(CommandLineFetcher(ProcessHandle.current().pid().toInt())().contains("java"))
    val child = ProcessBuilder("sleep", "30").start()
    try {
      // substringAfterLast('/') drops any directory before the executable; finally destroys the
      // child even when the assertion fails.
      assertEquals("sleep 30", CommandLineFetcher(child.pid().toInt())().substringAfterLast('/'))
    }
    finally {
      child.destroy()
    }
  }
}
