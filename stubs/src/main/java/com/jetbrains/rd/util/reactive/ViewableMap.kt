// Stand-in for the rd framework's ViewableMap: a mutable map whose view gives each entry a lifetime that ends when
// the key is removed or set anew.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

class ViewableMap<K : Any, V : Any>(private val map: MutableMap<K, V> = LinkedHashMap()) : MutableMap<K, V> by map, IViewableMap<K, V> {
  private val change = Signal<Pair<K, V?>>()

  override fun put(key: K, value: V): V? = map.put(key, value).also { change.fire(key to value) }

  override fun remove(key: K): V? = map.remove(key)?.also { change.fire(key to null) }

  fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) {
    val entryLifetimes = HashMap<K, LifetimeDefinition>()
    val onChange = { (key, value): Pair<K, V?> ->
      entryLifetimes.remove(key)?.terminate()
      if (value != null) {
        val entryLifetime = lifetime.createNested()
        entryLifetimes[key] = entryLifetime
        handler(entryLifetime, key, value)
      }
    }
    map.toList().forEach(onChange)
    change.advise(lifetime, onChange)
  }

  override fun view(lifetime: Lifetime, handler: (Lifetime, Map.Entry<K, V>) -> Unit) =
    view(lifetime) { entryLifetime, key, value -> handler(entryLifetime, java.util.AbstractMap.SimpleImmutableEntry(key, value)) }
}

// A read-only view of a ViewableMap; view gives each entry a lifetime.
interface IViewableMap<K : Any, V : Any> : Map<K, V> {
  fun view(lifetime: Lifetime, handler: (Lifetime, Map.Entry<K, V>) -> Unit)
}

// Keeps target holding the transformed value of each entry of this map, for as long as the lifetime lives.
fun <K : Any, V : Any, R : Any> ViewableMap<K, V>.flowInto(lifetime: Lifetime, target: MutableMap<K, R>, transform: (V) -> R) =
  view(lifetime) { entryLifetime, key, value ->
    target[key] = transform(value)
    entryLifetime.onTermination { target.remove(key) }
  }
