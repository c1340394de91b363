package com.intellij.cwm.connection

/**
 * The list is empty, so LicenseChecker finds no entries and accepts no license.
 */
object ConnectionUtils {
  // No product code is known, so there is no confirmation stamp to check.
  @JvmStatic
  fun getLicenseKeys(): List<String> = emptyList()
}
