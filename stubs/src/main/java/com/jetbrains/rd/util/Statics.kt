// Stand-in for the rd framework's Statics and ILoggerFactory: per type, the instances pushed (such as the logger
// factory in use); nothing here reads them.
package com.jetbrains.rd.util

import kotlin.reflect.KClass

interface ILoggerFactory

class Statics<T : Any> private constructor() {
  fun push(value: T) {}

  companion object {
    fun <T : Any> of(type: KClass<T>): Statics<T> = Statics()
  }
}
