// Stand-in for the rd framework's ViewableMap: a mutable map whose view gives each entry a lifetime that ends when
// the key is removed or set anew.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

class ViewableMap<K : Any, V : Any>(private val map: MutableMap<K, V> = LinkedHashMap()) : MutableMap<K, V> by map {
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
}
