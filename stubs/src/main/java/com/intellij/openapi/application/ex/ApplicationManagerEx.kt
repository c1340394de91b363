// Stand-in for the host platform's ApplicationManagerEx: this application never runs an integration test.
package com.intellij.openapi.application.ex

object ApplicationManagerEx {
  @JvmStatic
  fun isInIntegrationTest(): Boolean = false
}
