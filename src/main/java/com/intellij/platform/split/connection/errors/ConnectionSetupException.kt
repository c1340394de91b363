/*
 * Exception whose message must be non-null; it carries no cause.
 */
package com.intellij.platform.split.connection.errors

class ConnectionSetupException(
    message: String
) : Exception(message)
