// Stand-in for the host platform's Logger: writes each message as one line to stderr.
package com.intellij.openapi.diagnostic

open class Logger(private val category: String) {
  val isDebugEnabled: Boolean get() = System.getProperty("log.debug") != null

  fun debug(message: String?) {
    if (isDebugEnabled) write("DEBUG", message)
  }

  fun info(message: String?) = write("INFO", message)

  fun warn(message: String?) = write("WARN", message)

  fun error(t: Throwable) = write("ERROR", t.stackTraceToString())

  private fun write(level: String, message: String?) {
    System.err.println("$level - $category - $message")
  }

  fun info(message: String?, t: Throwable?) = write("INFO", message, t)

  fun warn(message: String?, t: Throwable?) = write("WARN", message, t)

  fun error(message: String?) = write("ERROR", message)

  fun error(message: String?, t: Throwable?) = write("ERROR", message, t)

  private fun write(level: String, message: String?, t: Throwable?) {
    write(level, message)
    t?.printStackTrace()
  }

  companion object {
    @JvmStatic
    fun getInstance(cl: Class<*>): Logger = Logger("#" + cl.name)
  }
}

inline fun Logger.debug(lazyMessage: () -> String) {
  if (isDebugEnabled) debug(lazyMessage())
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

/** The value, or null after logging the failure. */
fun <T> Result<T>.getOrLogException(logger: Logger): T? = onFailure { logger.error(it) }.getOrNull()
