package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import kotlin.reflect.KClass

// Protocol model root of a client's session: the models of the backend's features live on it as extensions, each
// created once, on first use (e.g. `val Solution.filterProviderModel`, in the file of that model).
class Solution {
  private val extensions = HashMap<KClass<*>, Any>()

  /**
   * The lock makes concurrent first calls create one extension; the cast holds because each class
   * key is filled only by a creator of that class's type.
   */
  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getOrCreateExtension(clazz: KClass<T>, create: () -> T): T =
    synchronized(extensions) { extensions.getOrPut(clazz, create) as T }

  /**
   * Each Solution has its own preload, built with it.
   */
  val preload = SolutionPreload()
}

// The frontend's preloading of a session's data, started once the session's messages are delivered (types and members
// only).
class SolutionPreload {
  fun start() {}
}

val IProtocol.solution: Solution get() = getOrCreateExtension(Solution::class) { Solution() }
