// Stand-in for the host platform's IdeBundle: its message texts are not here, a message is its key.
package com.intellij.ide

object IdeBundle {
  @JvmStatic
  fun message(key: String, vararg params: Any?): String = key
}
