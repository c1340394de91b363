package com.intellij.platform.split.connection.errors

/**
 * Exception for connection errors.
 */
class ConnectionException(
    message: String?,
    cause: Throwable? = null
) : Exception(message, cause)
