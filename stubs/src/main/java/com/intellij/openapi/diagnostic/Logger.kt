// Stand-in for the host platform's Logger: writes each message as one line to stderr.
package com.intellij.openapi.diagnostic

open class Logger(private val category: String) {
  val isDebugEnabled: Boolean get() = System.getProperty("log.debug") != null

  fun debug(message: String?) {
    if (isDebugEnabled) write("DEBUG", message)
  }

  fun info(message: String?) = write("INFO", message)

  private fun write(level: String, message: String?) {
    System.err.println("$level - $category - $message")
  }

  companion object {
    @JvmStatic
    fun getInstance(cl: Class<*>): Logger = Logger("#" + cl.name)
  }

  fun error(message: String?) = write("ERROR", message)

  fun error(message: String?, t: Throwable?) = write("ERROR", "$message: $t")

  fun warn(message: String?, t: Throwable?) = write("WARN", "$message: $t")
}

inline fun Logger.debug(lazyMessage: () -> String) {
  if (isDebugEnabled) debug(lazyMessage())
}
