package com.jetbrains.rdclient.protocol

import com.intellij.openapi.components.service

// Lets the protocol be pumped while a modal dialog is open.
class IPermittedModalities {
  /**
   * Has no effect here, whatever the modality.
   */
  fun allowPumpProtocolUnderCurrentModality() {}

  companion object {
    fun getInstance(): IPermittedModalities = service()
  }
}
