// Stand-in for the host platform's JBIterable and JBTreeTraverser: an iterable of items, and the items of a tree.
package com.intellij.util.containers

open class JBIterable<E>(private val items: List<E>) : Iterable<E> by items {
  fun skip(count: Int): JBIterable<E> = JBIterable(items.drop(count))
}

class JBTreeTraverser<T>(private val root: T, private val children: (T) -> List<T>) {
  fun preOrderDfsTraversal(): JBIterable<T> = JBIterable(preOrder(root))

  /**
   * Walks the whole tree at once by recursion, unlike the platform's traverser, which is lazy.
   */
  private fun preOrder(node: T): List<T> = listOf(node) + children(node).flatMap { preOrder(it) }
}
