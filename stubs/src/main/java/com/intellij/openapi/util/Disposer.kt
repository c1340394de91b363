// Stand-in for the host platform's Disposer: disposing a parent disposes the children registered
// under it first (newest first), each once.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.Collections
import java.util.WeakHashMap

object Disposer {
  private val children = WeakHashMap<Disposable, MutableList<Disposable>>()
  private val disposed = Collections.newSetFromMap(WeakHashMap<Disposable, Boolean>())

  @JvmStatic
  fun newDisposable(): Disposable = Disposable {}

  @JvmStatic
  fun register(parent: Disposable, child: Disposable) = synchronized(this) {
    // The child is disposed at once here, where the host throws for a disposed parent.
    if (parent in disposed) dispose(child) else children.getOrPut(parent) { ArrayList() }.add(child)
  }

  @JvmStatic
  fun isDisposed(disposable: Disposable): Boolean = synchronized(this) { disposable in disposed }

  @JvmStatic
  fun dispose(disposable: Disposable) {
    val registered = synchronized(this) {
      if (!disposed.add(disposable)) return
      children.remove(disposable).orEmpty()
    }
    registered.asReversed().forEach { dispose(it) }
    disposable.dispose()
  }
}
