// Stand-in for the rd framework's lifetimes: a lifetime runs its termination actions, newest first, once it ends;
// a nested lifetime ends with its parent. Lifetime.Eternal never ends.
package com.jetbrains.rd.util.lifetime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

open class Lifetime internal constructor() {
  private val terminationActions = ArrayList<() -> Unit>()

  var isAlive: Boolean = true
    private set

  fun onTermination(action: () -> Unit) {
    if (this === Eternal) return
    if (isAlive) terminationActions += action else action()
  }

  fun createNested(): LifetimeDefinition = LifetimeDefinition().also { nested -> onTermination { nested.terminate() } }

  protected fun end() {
    if (!isAlive) return
    isAlive = false
    terminationActions.asReversed().forEach { it() }
    terminationActions.clear()
  }

  companion object {
    val Eternal: Lifetime = Lifetime()
  }

  fun executeIfAlive(action: () -> Unit) {
    if (isAlive) action()
  }

  fun bracketIfAlive(opening: () -> Unit, closing: () -> Unit) {
    if (!isAlive) return
    opening()
    onTermination(closing)
  }

  /** A coroutine scope cancelled when this lifetime ends. */
  val coroutineScope: CoroutineScope by lazy {
    CoroutineScope(SupervisorJob()).also { scope -> onTermination { scope.cancel() } }
  }
}

class LifetimeDefinition : Lifetime() {
  fun terminate() = end()

  val lifetime: Lifetime get() = this
}
