// Stand-in for the host platform's disposable-to-lifetime bridge: a lifetime nested in a disposable.
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/**
 * Unlike the host's, this never ends with the disposable.
 */
fun Disposable.defineNestedLifetime(): LifetimeDefinition = Lifetime.Eternal.createNested()
