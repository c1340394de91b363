// Stand-in for the rd framework's lifetimes: a lifetime runs its termination actions, newest first, once it ends;
// a nested lifetime ends with its parent. Lifetime.Eternal never ends.
package com.jetbrains.rd.util.lifetime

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
}

class LifetimeDefinition : Lifetime() {
  fun terminate() = end()
}
