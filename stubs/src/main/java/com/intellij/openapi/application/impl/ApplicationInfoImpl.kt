// Stand-in for the host platform's ApplicationInfoImpl: this build is not an early-access one.
package com.intellij.openapi.application.impl

class ApplicationInfoImpl private constructor() {
  val isEAP: Boolean get() = false

  companion object {
    private val instance = ApplicationInfoImpl()

    @JvmStatic
    fun getShadowInstance(): ApplicationInfoImpl = instance
  }
}
