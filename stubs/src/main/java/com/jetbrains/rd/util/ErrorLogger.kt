// Stand-in for the rd framework's default error logger: writes each error, with its trace, to stderr.
package com.jetbrains.rd.util

class ILogger(private val category: String) {
  fun log(message: String?, throwable: Throwable?) {
    System.err.println("ERROR - $category - $message" + (throwable?.let { "\n" + it.stackTraceToString() } ?: ""))
  }
}

object RdDefaultErrorLoggerHolder {
  val defaultErrorLogger: ILogger = ILogger("rd")
}

fun ILogger.error(message: String?, throwable: Throwable?) = log(message, throwable)
