// Stand-in for the host platform's ScaleContext: the scale of the default screen.
package com.intellij.ui.scale

class ScaleContext {
  companion object {
    @JvmStatic
    fun create(): ScaleContext = ScaleContext()
  }
}
