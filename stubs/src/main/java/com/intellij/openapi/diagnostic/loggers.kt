// Stand-in for the host platform's logging helpers: a logger per class, and messages built only when they are written.
package com.intellij.openapi.diagnostic

inline fun Logger.debug(lazyMessage: () -> String) {
  if (isDebugEnabled) debug(lazyMessage())
}

inline fun Logger.trace(lazyMessage: () -> String) {
  if (isTraceEnabled) trace(lazyMessage())
}

inline fun Logger.traceThrowable(lazyThrowable: () -> Throwable) {
  if (isTraceEnabled) trace(lazyThrowable().stackTraceToString())
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

/** The value, or null after logging the failure. */
fun <T> Result<T>.getOrLogException(logger: Logger): T? = onFailure { logger.error(it) }.getOrNull()
