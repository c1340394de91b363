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

    @JvmStatic
    fun getInstance(category: String): Logger = Logger(category)
  }

  fun error(message: String?) = write("ERROR", message)

  fun error(message: String?, t: Throwable?) = write("ERROR", "$message: $t")

  fun warn(message: String?, t: Throwable?) = write("WARN", "$message: $t")

  fun warn(message: String?) = write("WARN", message)

  fun isTraceEnabled(): Boolean = System.getProperty("log.trace") != null

  fun trace(message: String?) {
    if (isTraceEnabled()) write("TRACE", message)
  }

  fun debug(message: String?, t: Throwable?) {
    if (isDebugEnabled) write("DEBUG", "$message: $t")
  }
}

inline fun Logger.debug(lazyMessage: () -> String) {
  if (isDebugEnabled) debug(lazyMessage())
}

inline fun Logger.trace(lazyMessage: () -> String) {
  if (isTraceEnabled()) trace(lazyMessage())
}

inline fun Logger.traceThrowable(lazyThrowable: () -> Throwable) {
  if (isTraceEnabled()) trace(lazyThrowable().stackTraceToString())
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)
