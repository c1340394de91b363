/*
 * Declares an empty object; Kotlin creates its single instance on first access.
 */
package com.intellij.platform.split.connection.polling

internal object SingletonHolder
