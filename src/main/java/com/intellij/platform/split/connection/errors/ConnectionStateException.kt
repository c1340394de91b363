/*
 * Exception with an optional, nullable message and no cause parameter.
 */
package com.intellij.platform.split.connection.errors

class ConnectionStateException(
    message: String?
) : Exception(message)
