// Stand-in for the rd framework's viewNotNull: each non-null value of a property is handed on with a lifetime that
// ends when the value changes.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

fun <T : Any> IPropertyView<T?>.viewNotNull(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
  var valueLifetime: LifetimeDefinition? = null
  advise(lifetime) { value ->
    valueLifetime?.terminate()
    valueLifetime = value?.let { lifetime.createNested().also { nested -> handler(nested, it) } }
  }
}
