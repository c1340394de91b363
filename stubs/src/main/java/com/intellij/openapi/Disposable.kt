// Stand-in for the host platform's Disposable: something released once its owner ends.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
