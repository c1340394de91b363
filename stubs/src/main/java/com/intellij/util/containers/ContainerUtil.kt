// Stand-in for the host platform's concurrent list: safe to change while others iterate it.
package com.intellij.util.containers

import java.util.concurrent.CopyOnWriteArrayList

interface ConcurrentList<E> : MutableList<E>

private class CopyOnWriteConcurrentList<E> : CopyOnWriteArrayList<E>(), ConcurrentList<E>

object ContainerUtil {
  @JvmStatic
  fun <T> createConcurrentList(): ConcurrentList<T> = CopyOnWriteConcurrentList()
}
