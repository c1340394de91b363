// Stand-in for the rd framework's reactive values: a Signal passes each fired value to the handlers advised on
// it for as long as their lifetimes live; a Property keeps a value and fires each change (and the current value on
// advise; its change fires each change only); an OptProperty may have no value yet. A mapped view follows its source.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

open class Signal<T> : ISource<T> {
  private val handlers = CopyOnWriteArrayList<(T) -> Unit>()

  fun fire(value: T) = handlers.forEach { it(value) }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    handlers += handler
    lifetime.onTermination { handlers -= handler }
  }
}

open class Property<T>(initial: T) : IProperty<T> {
  val change = Signal<T>()

  override var value: T = initial
    set(newValue) {
      if (field == newValue) return
      field = newValue
      change.fire(newValue)
    }

  override fun set(newValue: T) {
    value = newValue
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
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

interface IPropertyView<T> {
  val value: T

  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

fun <T, R> IPropertyView<T>.map(f: (T) -> R): IPropertyView<R> = object : IPropertyView<R> {
  override val value: R get() = f(this@map.value)

  override fun advise(lifetime: Lifetime, handler: (R) -> Unit) = this@map.advise(lifetime) { handler(f(it)) }
}

interface ISource<out T> {
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

interface IProperty<T> : IPropertyView<T>, ISource<T> {
  override var value: T

  fun set(value: T)
}

fun <T : Any> ISource<T?>.adviseNotNull(lifetime: Lifetime, handler: (T) -> Unit) = advise(lifetime) { if (it != null) handler(it) }

/** Hands each value on together with the one before it (none for the first). */
fun <T> ISource<T>.adviseWithPrev(lifetime: Lifetime, handler: (prev: Maybe<T>, cur: T) -> Unit) {
  var prev: Maybe<T> = Maybe.None
  advise(lifetime) { cur ->
    val before = prev
    prev = Maybe.Just(cur)
    handler(before, cur)
  }
}

sealed class Maybe<out T> {
  object None : Maybe<Nothing>()

  class Just<out T>(val value: T) : Maybe<T>()

  val asNullable: T? get() = (this as? Just)?.value
}

/** Runs the action each time the value is (or becomes) false, for as long as the lifetime lives. */
fun IPropertyView<Boolean>.whenFalse(lifetime: Lifetime, action: (Lifetime) -> Unit) = advise(lifetime) { if (!it) action(lifetime) }
