/*
 * Types for forwarding an SSH agent to the backend: access and key-source choices, the parameters
 * of a connection, a message-bus topic for the enabled switch, and an isolated agent connector.
 * SshAgentConnectionOverProxy answers the backend's identity requests by reading them from an
 * agent proxy.
 */
package com.jetbrains.thinclient.sshAgentProxy

import com.intellij.util.messages.Topic
import com.jcraft.jsch.agentproxy.AgentProxy
import com.jcraft.jsch.agentproxy.Connector
import com.jcraft.jsch.agentproxy.Identity
import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SignRequestResult
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import java.io.File
import java.nio.file.Path

enum class ProvideAccessType { AllowForSession, AllowForThisRequest }

enum class ForwardingType { SpecifiedKey, SystemAgent }

class ConnectionParams(val forwardingType: ForwardingType, val filePath: String?, val autodetectedKeyPath: String?,
                       val resolvedKeyPath: String)

interface SshAgentForwardingSettingsListener {
  fun forwardingEnabledChanged(enabled: Boolean)

  companion object {
    // Subscribers receive forwardingEnabledChanged with the new value of the switch.
    val TOPIC = Topic("SSH agent forwarding settings", SshAgentForwardingSettingsListener::class.java)
  }
}

object MsysSshAgentBinariesLocator {
  val msysSshAgentDirectory: Path = Path.of("")
}

// An SSH agent that holds only the keys added to it.
abstract class IsolatedSshAgentConnector : Connector {
  abstract fun clearKeys()

  abstract fun addSshKey(key: File)

  companion object {
    fun createIdeaAskPassSupport(): Any? = null

    fun createConnector(listReceiver: Any?, agentDirectory: () -> File): IsolatedSshAgentConnector =
      throw UnsupportedOperationException()
  }
}

internal class SshAgentConnectionOverProxy(private val agentProxy: AgentProxy) : SshAgentConnection {
  /**
   * Maps each identity the proxy returns to a pair of its key blob and comment, in the proxy's
   * order. For example, an agent holding two keys yields two pairs.
   */
  override fun requestIdentities(req: RequestIdentitiesArg): List<Pair<ByteArray, ByteArray>> =
    agentProxy.identities.map { identity: Identity -> identity.blob to identity.comment }

  override fun sign(arg: SignRequestArg): SignRequestResult = FailureSignRequestResult()
}
