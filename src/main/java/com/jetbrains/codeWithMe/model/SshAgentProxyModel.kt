/*
 * A sign call returns a SignRequestResult subclass: FailureSignRequestResult, or one that carries
 * a signature. The protocol extension is created once per protocol and reused.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.OptProperty

// Protocol model of SSH-agent forwarding: the backend asks the frontend's agent for identities and signatures.
class SshRequesterProcessInfo

class RequestIdentitiesArg(val requesterProcess: SshRequesterProcessInfo)

/**
 * The key blob and the message are raw bytes; flags is an unsigned 32-bit value.
 */
class SignRequestArg(val publicKeyBlob: ByteArray, val messageToSign: ByteArray, val flags: UInt,
                     val requesterProcess: SshRequesterProcessInfo, val context: Any?)

abstract class SignRequestResult

class FailureSignRequestResult : SignRequestResult()

class SshAgentProxyModel {
  val enabled = OptProperty<Boolean>()
  /**
   * Each identity comes back as a pair of byte arrays.
   */
  val requestIdentities = RdCall<RequestIdentitiesArg, List<Pair<ByteArray, ByteArray>>>()
  val signRequest = RdCall<SignRequestArg, SignRequestResult>()
}

/**
 * getOrCreateExtension returns the model already registered on this protocol and builds one only
 * on first access.
 */
val IProtocol.sshAgentProxyModel: SshAgentProxyModel
  get() = getOrCreateExtension(SshAgentProxyModel::class) { SshAgentProxyModel() }
