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

  companion object {
    @JvmStatic
    fun getInstance(cl: Class<*>): Logger = Logger("#" + cl.name)
  }

  fun error(message: String?) = write("ERROR", message)

  fun info(message: String?, t: Throwable?) = write("INFO", withTrace(message, t))

  val isTraceEnabled: Boolean get() = System.getProperty("log.trace") != null

  fun trace(message: String?) {
    if (isTraceEnabled) write("TRACE", message)
  }

  fun debug(message: String?, t: Throwable?) = debug(withTrace(message, t))

  fun warn(message: String?, t: Throwable?) = write("WARN", withTrace(message, t))

  fun warn(t: Throwable) = warn(null, t)

  fun error(message: String?, t: Throwable?) = write("ERROR", withTrace(message, t))

  private fun withTrace(message: String?, t: Throwable?) = listOfNotNull(message, t?.stackTraceToString()).joinToString("\n")
}

inline fun Logger.debug(lazyMessage: () -> String) {
  if (isDebugEnabled) debug(lazyMessage())
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

/** The value, or null after logging the failure. */
fun <T> Result<T>.getOrLogException(logger: Logger): T? = onFailure { logger.error(it) }.getOrNull()

inline fun Logger.trace(lazyMessage: () -> String) {
  if (isTraceEnabled) trace(lazyMessage())
}
