// Stand-in for the host platform's rd property helpers: a view that also offers its changes, and a view mapped into
// a property that follows its source for a lifetime.
package com.intellij.openapi.rd

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.Property

interface IPropertyViewWithFlow<T> : IPropertyView<T> {
  val change: ISource<T>
}

fun <T, R> IPropertyView<T>.mapIntoUiProperty(lifetime: Lifetime, f: (T) -> R): IPropertyView<R> =
  Property(f(value)).also { mapped -> advise(lifetime) { mapped.set(f(it)) } }
