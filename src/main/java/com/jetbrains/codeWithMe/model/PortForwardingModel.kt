package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall

// Protocol model of port forwarding: the backend asks the client to confirm a reversed forwarding of a port.
class PortForwardingModel {
  /**
   * Takes the port number and answers with the client's yes or no about the forwarding.
   */
  val askReverseForwardingConfirmation = RdCall<Int, Boolean>()
}

val IProtocol.portForwardingModel: PortForwardingModel
  get() = getOrCreateExtension(PortForwardingModel::class) { PortForwardingModel() }
