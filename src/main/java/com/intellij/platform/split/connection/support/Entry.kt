/*
 * fill puts the same single Entry instance into every slot of the array.
 */
package com.intellij.platform.split.connection.support

class Entry {
  companion object {
    @JvmStatic
    fun fill(entries: Array<Entry?>) = entries.fill(Entry())
  }
}
