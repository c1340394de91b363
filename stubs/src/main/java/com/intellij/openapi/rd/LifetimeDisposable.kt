// Stand-in for the host platform's lifetime-to-disposable bridge: a disposable that ends with the lifetime.
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * Unlike the host's, this is not disposed when the lifetime ends.
 */
fun Lifetime.createNestedDisposable(): Disposable = Disposable {}
