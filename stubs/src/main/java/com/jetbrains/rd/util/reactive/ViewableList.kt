// Stand-in for the rd framework's ViewableList: a mutable list telling its handlers of each added, replaced or
// removed item (the present items arrive as additions on advise); view gives each item a lifetime that ends when
// the item leaves the list.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

class ViewableList<T> : AbstractMutableList<T>(), IViewableList<T> {
  sealed class Event<T>(val index: Int) {
    class Add<T>(index: Int, val newValue: T) : Event<T>(index)
    class Update<T>(index: Int, val oldValue: T, val newValue: T) : Event<T>(index)
    class Remove<T>(index: Int, val oldValue: T) : Event<T>(index)
  }

  private val items = ArrayList<T>()
  private val change = Signal<Event<T>>()

  override val size: Int get() = items.size

  override fun get(index: Int): T = items[index]

  override fun add(index: Int, element: T) {
    items.add(index, element)
    change.fire(Event.Add(index, element))
  }

  override fun removeAt(index: Int): T = items.removeAt(index).also { change.fire(Event.Remove(index, it)) }

  override fun set(index: Int, element: T): T = items.set(index, element).also { change.fire(Event.Update(index, it, element)) }

  fun advise(lifetime: Lifetime, handler: (Event<T>) -> Unit) {
    if (!lifetime.isAlive) return
    items.forEachIndexed { index, item -> handler(Event.Add(index, item)) }
    change.advise(lifetime, handler)
  }

  fun view(lifetime: Lifetime, handler: (Lifetime, Int, T) -> Unit) {
    val itemLifetimes = ArrayList<LifetimeDefinition>()
    advise(lifetime) { event ->
      if (event !is Event.Add) itemLifetimes.removeAt(event.index).terminate()
      val newValue = when (event) {
        is Event.Add -> event.newValue
        is Event.Update -> event.newValue
        is Event.Remove -> return@advise
      }
      val itemLifetime = lifetime.createNested()
      itemLifetimes.add(event.index, itemLifetime)
      handler(itemLifetime, event.index, newValue)
    }
  }
}

// A read-only view of a ViewableList.
interface IViewableList<T> : List<T>
