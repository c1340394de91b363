package com.jetbrains.thinclient.util.managedCache

/** A map of at most [capacity] entries that drops the least recently used one past it. */
class LRUCache<K, V>(private val capacity: Int = 1024) {
  /**
   * Access order: get and put move an entry to the end. After each put the head is dropped once
   * size exceeds capacity. With capacity 2, put a, put b, get a, put c drops b.
   */
  private val map = object : LinkedHashMap<K, V>(16, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>): Boolean = size > capacity
  }

  fun put(key: K, value: V) {
    map[key] = value
  }

  fun get(key: K): V? = map[key]

  fun remove(key: K) {
    map.remove(key)
  }

  fun clear() = map.clear()

  /** A copy of the entries, to be read after the cache's lock is released. */
  val entries: Set<Map.Entry<K, V>> get() = LinkedHashMap(map).entries
}
