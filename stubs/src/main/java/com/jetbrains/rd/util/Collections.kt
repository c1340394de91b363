// Stand-in for the rd framework's collection helper: an item that stays in a collection for a lifetime.
package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime

fun <T> MutableCollection<T>.addUnique(lifetime: Lifetime, value: T) {
  require(value !in this) { "Collection already contains $value" }
  add(value)
  lifetime.onTermination { remove(value) }
}

fun <K : Any, V : Any> MutableMap<K, V>.put(lifetime: Lifetime, key: K, value: V) {
  put(key, value)
  lifetime.onTermination { remove(key) }
}

fun <K : Any, V : Any> MutableMap<K, V>.addUnique(lifetime: Lifetime, key: K, value: V) {
  require(key !in this) { "Map already contains $key" }
  put(lifetime, key, value)
}
