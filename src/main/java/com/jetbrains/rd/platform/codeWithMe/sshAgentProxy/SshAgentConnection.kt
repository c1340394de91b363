/*
 * Requests to an SSH agent: listing identities and signing data.
 */
package com.jetbrains.rd.platform.codeWithMe.sshAgentProxy

import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SignRequestResult

// A connection to an SSH agent.
interface SshAgentConnection {
  /**
   * Each identity comes as a pair of byte arrays.
   */
  fun requestIdentities(req: RequestIdentitiesArg): List<Pair<ByteArray, ByteArray>>

  fun sign(arg: SignRequestArg): SignRequestResult
}
