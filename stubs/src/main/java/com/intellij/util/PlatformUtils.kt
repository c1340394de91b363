// Stand-in for the host platform's PlatformUtils: which product this is; none of those asked about.
package com.intellij.util

object PlatformUtils {
  @JvmStatic
  fun isCLion(): Boolean = false

  @JvmStatic
  fun isAppCode(): Boolean = false
}
