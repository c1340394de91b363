// Stand-in for the rd platform's TreeTraverse: the nodes below a root (depth first), and the path up to the root.
package com.jetbrains.rd.platform.util

object TreeTraverse {
  fun <T> descendantsDfs(root: T, children: (T) -> Sequence<T>): Sequence<T> = sequence {
    yield(root)
    for (child in children(root)) yieldAll(descendantsDfs(child, children))
  }

  fun <T : Any> pathToRoot(node: T, parent: (T) -> T?): Sequence<T> = generateSequence(node, parent)
}
