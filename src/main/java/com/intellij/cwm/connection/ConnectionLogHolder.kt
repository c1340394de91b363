/*
 * Holds one shared logger whose category is the ConnectionUtils class, exposed statically for Java
 * callers.
 */
package com.intellij.cwm.connection

import com.intellij.openapi.diagnostic.logger

object ConnectionLogHolder {
  @JvmStatic
  val logger = logger<ConnectionUtils>()
}
