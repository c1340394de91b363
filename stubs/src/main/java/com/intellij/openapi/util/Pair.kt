// Stand-in for the host platform's Pair: two values.
package com.intellij.openapi.util

open class Pair<A, B>(@JvmField val first: A, @JvmField val second: B)
