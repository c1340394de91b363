// Stand-in for the rd framework's reactive values: a Signal passes each fired value to the handlers advised on
// it for as long as their lifetimes live; a Property keeps a value and fires each change (and the current value on
// advise); an OptProperty may have no value yet.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

open class Signal<T> {
  private val handlers = CopyOnWriteArrayList<(T) -> Unit>()

  fun fire(value: T) = handlers.forEach { it(value) }

  fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    handlers += handler
    lifetime.onTermination { handlers -= handler }
  }
}

open class Property<T>(initial: T) {
  private val change = Signal<T>()

  var value: T = initial
    set(newValue) {
      if (field == newValue) return
      field = newValue
      change.fire(newValue)
    }

  fun set(newValue: T) {
    value = newValue
  }

  fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    handler(value)
    change.advise(lifetime, handler)
  }
}

class OptProperty<T : Any>(initial: T? = null) {
  private val property = Property(initial)

  val valueOrNull: T? get() = property.value

  fun set(newValue: T) = property.set(newValue)

  fun advise(lifetime: Lifetime, handler: (T) -> Unit) = property.advise(lifetime) { if (it != null) handler(it) }
}

fun Signal<Unit>.fire() = fire(Unit)

fun <T : Any> OptProperty<T>.adviseOnce(lifetime: Lifetime, handler: (T) -> Unit) {
  val once = lifetime.createNested()
  advise(once) {
    once.terminate()
    handler(it)
  }
}

fun <T : Any> OptProperty<T>.valueOrDefault(defaultValue: T): T = valueOrNull ?: defaultValue

fun <T> Property<T>.flowInto(lifetime: Lifetime, target: Property<T>) = advise(lifetime) { target.set(it) }
