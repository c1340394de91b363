// Stand-in for the rd framework's Statics and ILoggerFactory: per type, a stack of pushed instances (such as the
// logger factory in use); the newest is the one that counts.
package com.jetbrains.rd.util

import kotlin.reflect.KClass

interface ILoggerFactory

class Statics<T : Any> private constructor() {
  private val stack = ArrayList<T>()

  fun push(value: T) {
    synchronized(stack) { stack.add(value) }
  }

  companion object {
    private val byType = HashMap<KClass<*>, Statics<*>>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> of(type: KClass<T>): Statics<T> = synchronized(byType) { byType.getOrPut(type) { Statics<T>() } as Statics<T> }
  }
}
