/*
 * Declares a memberless class that cannot be instantiated from outside.
 */
package com.intellij.platform.split.connection.polling

internal class SessionConstants private constructor()
