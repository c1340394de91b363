package com.jetbrains.rdserver.sshAgentProxy

import com.jetbrains.codeWithMe.model.SshRequesterProcessInfo
import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream

// The local channel (a socket or a pipe, named by its key) on which tools reach the forwarded agent, one connection
// at a time.
interface SshAgentIpc : Closeable {
  val isOpen: Boolean

  val requesterProcessInfo: SshRequesterProcessInfo

  fun getKey(): String

  fun open()

  fun accept(): Streams

  fun cleanup()

  interface Streams : Closeable {
    fun getInputStream(): InputStream

    fun getOutputStream(): OutputStream
  }
}

// Makes the channels of one kind; the kinds here make none.
interface SshAgentIpcFactory {
  /**
   * Every default throws UnsupportedOperationException, so a factory that overrides nothing, like
   * both below, fails on any call instead of reporting that no channel exists.
   */
  fun exists(key: String): Boolean = throw UnsupportedOperationException()

  fun generateKey(): String = throw UnsupportedOperationException()

  fun create(key: String): SshAgentIpc = throw UnsupportedOperationException()
}

class UnixDomainSocketAgentIpcFactory : SshAgentIpcFactory

class WindowsNamedPipeSshAgentIpcFactory : SshAgentIpcFactory

object SshAgentIpcService {
  @JvmStatic
  fun getActionTimestamps(): Any? = null
}
