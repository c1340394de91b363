// Stand-in for the host platform's PathManager: the program's home is the folder it runs from (or the system
// property home.path); its configuration lives in home/config.
package com.intellij.openapi.application

import java.nio.file.Path

object PathManager {
  @JvmStatic
  fun getHomePath(): String = System.getProperty("home.path") ?: System.getProperty("user.dir")

  @JvmStatic
  fun getConfigDir(): Path = Path.of(getHomePath(), "config")

  @JvmStatic
  fun getLogDir(): Path = Path.of(getHomePath(), "log")
}
