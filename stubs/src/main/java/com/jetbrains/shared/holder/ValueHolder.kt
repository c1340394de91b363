// Stand-in for the host platform's ValueHolder: holds the value it was made with.
package com.jetbrains.shared.holder

class ValueHolder<T>(private val value: T, private val key: Long)
