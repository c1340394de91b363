package com.intellij.cwm.connection

object ConnectionUtils {
  // No product code is known in this copy: there is no confirmation stamp to check.
  @JvmStatic
  fun getLicenseKeys(): List<String> = emptyList()
}
