// Stand-in for the host platform's ContainerUtil: collection helpers.
package com.intellij.util.containers

import java.util.function.Function

object ContainerUtil {
  @JvmStatic
  fun <T, R> map(collection: Collection<T>, mapping: Function<in T, out R>): List<R> = collection.map { mapping.apply(it) }
}
