// Stand-in for the host platform's BrowserUtil: opening a link is recorded in BrowserUtil.opened and printed.
package com.intellij.ide

import java.util.concurrent.CopyOnWriteArrayList

object BrowserUtil {
  val opened: MutableList<String?> = CopyOnWriteArrayList()

  @JvmStatic
  fun browse(url: String?) {
    opened += url
    println("Browser opened: $url")
  }
}
