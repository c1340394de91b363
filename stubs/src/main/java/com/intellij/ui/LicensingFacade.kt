// Stand-in for the host platform's LicensingFacade: it holds no licence, so it gives no confirmation stamp.
package com.intellij.ui

class LicensingFacade private constructor() {
  fun getConfirmationStamp(productCode: String): String? = null

  companion object {
    private val instance = LicensingFacade()

    @JvmStatic
    fun getInstance(): LicensingFacade? = instance
  }
}
