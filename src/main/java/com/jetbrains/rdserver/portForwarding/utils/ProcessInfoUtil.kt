package com.jetbrains.rdserver.portForwarding.utils

// Information on the processes of this machine, through the JDK's process handles (which serve every OS).
object ProcessInfoUtil {
  fun getForCurrentOs(): ProcessInfoProvider = ProcessInfoProvider
}

object ProcessInfoProvider {
  fun get(pid: Int): ProcessInfo {
    // ProcessHandle.of is empty for a pid with no live process, and that case throws
    // NoSuchElementException.
    val info = ProcessHandle.of(pid.toLong()).orElseThrow { NoSuchElementException("No process $pid") }.info()
    // Falls back from the full command line to the executable, then to an empty string, since the
    // OS may withhold either.
    return ProcessInfo(pid, info.commandLine().orElse(info.command().orElse("")))
  }
}

class ProcessInfo(val pid: Int, val commandLine: String)
