/*
 * Looks up the command line of the process whose pid was given at construction, using the current
 * OS's process info.
 */
package com.jetbrains.rdserver.processes

import com.jetbrains.rdserver.portForwarding.utils.ProcessInfoUtil

internal class CommandLineFetcher(private val pid: Int) {
  suspend operator fun invoke(): String {
    return ProcessInfoUtil.getForCurrentOs().get(pid).commandLine
  }
}
