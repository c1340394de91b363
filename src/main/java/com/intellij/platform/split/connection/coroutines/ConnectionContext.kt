/*
 * A transport gives its name, the Protocol it sends and receives frames through, and a frame
 * parameter string. It also gives a handler that takes the transport delay; receiveFrame suspends
 * until a frame comes.
 */
package com.intellij.platform.split.connection.coroutines

import com.intellij.platform.split.connection.kinds.frames.buffered.ConnectionMessage
import kotlin.time.Duration

/** A transport that a connection sends its frames over. */
interface ConnectionContext {
  val name: String

  val protocol: Protocol

  fun frameParameter(): String

  fun sender(): Protocol

  suspend fun receiveFrame(): ConnectionMessage

  fun pingDelayHandler(): PingDelayHandler

  interface Protocol {
    val isClosed: Boolean

    fun send(message: ConnectionMessage)

    suspend fun receive(): ConnectionMessage
  }

  interface PingDelayHandler {
    fun setTransportDelay(delay: Duration)
  }
}
