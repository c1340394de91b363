// Stand-in for the host platform's concurrent list (safe to change while others
// iterate it) and collection helpers.
package com.intellij.util.containers

import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Function

interface ConcurrentList<E> : MutableList<E>

private class CopyOnWriteConcurrentList<E> : CopyOnWriteArrayList<E>(), ConcurrentList<E>

object ContainerUtil {
  @JvmStatic
  fun <T> createConcurrentList(): ConcurrentList<T> = CopyOnWriteConcurrentList()

  @JvmStatic
  fun <T, R> map(collection: Collection<T>, mapping: Function<in T, out R>): List<R> = collection.map { mapping.apply(it) }
}
