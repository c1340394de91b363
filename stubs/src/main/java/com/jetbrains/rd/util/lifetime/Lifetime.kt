// Stand-in for the rd framework's lifetimes: a lifetime runs its termination actions, newest first, once it ends;
// a nested lifetime ends with its parent. Lifetime.Eternal never ends. Its coroutine scope is cancelled when it ends.
package com.jetbrains.rd.util.lifetime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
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

  val coroutineScope: CoroutineScope by lazy {
    CoroutineScope(SupervisorJob() + Dispatchers.Default).also { scope -> onTermination { scope.cancel() } }
  }

  fun executeIfAlive(action: () -> Unit) {
    if (isAlive) action()
  }

  /** Runs opening now and closing when the lifetime ends, if it is still alive. */
  fun bracketIfAlive(opening: () -> Unit, closing: () -> Unit) {
    if (!isAlive) return
    opening()
    onTermination(closing)
  }

  fun onTerminationIfAlive(action: () -> Unit) {
    if (isAlive) onTermination(action)
  }
}

class LifetimeDefinition() : Lifetime() {
  fun terminate() = end()

  fun terminate(supportsTerminationUnderExecuting: Boolean) = end()

  val lifetime: Lifetime get() = this

  /** A definition that also ends when the parent ends. */
  constructor(parent: Lifetime) : this() {
    parent.onTermination { terminate() }
  }
}

val Lifetime.isNotAlive: Boolean get() = !isAlive

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
val Lifetime.isAlive: Boolean get() = isAlive

/** A lifetime that ends as soon as either of the two ends. */
fun Lifetime.intersect(other: Lifetime): Lifetime = LifetimeDefinition(this).also { other.onTermination { it.terminate() } }
