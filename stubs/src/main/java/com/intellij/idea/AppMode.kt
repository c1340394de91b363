// Stand-in for the host platform's AppMode: this process is not started as a remote development host.
package com.intellij.idea

object AppMode {
  @JvmStatic
  fun isRemoteDevHost(): Boolean = false
}
