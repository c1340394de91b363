/*
 * Pairs a named byte channel with unlimited in-memory queues. Messages given to handle go onto the
 * output queue, nextMessage reads the private incoming queue, and start runs a ShutdownTask for
 * this connection in the caller's scope.
 */
package com.intellij.platform.split.connection.buffered

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.nio.ByteBuffer
import java.nio.channels.ByteChannel

/** A connection over a byte channel: its receive loop, and its control and output queues. */
class BufferedConnection(val name: String, val channel: ByteChannel) {
  class MessageQueue {
    val queue: Channel<ByteBuffer> = Channel(Channel.UNLIMITED)
  }

  val control = MessageQueue()
  val output = MessageQueue()
  private val incoming = Channel<ByteBuffer>(Channel.UNLIMITED)

  fun start(scope: CoroutineScope): Job = scope.launch { ShutdownTask(this@BufferedConnection)(this) }

  /**
   * Returns null instead of throwing once the incoming channel is closed.
   */
  suspend fun nextMessage(): ByteBuffer? = incoming.receiveCatching().getOrNull()

  fun handle(message: ByteBuffer) {
    // trySend never suspends; on an unlimited channel it fails only once the channel is closed.
    output.queue.trySend(message)
  }

  fun handle(error: Throwable) {
    sessionLogger.warn(name, error)
  }

  suspend fun reconnectAfter(delayMillis: Long) = DelayedReconnect(this, delayMillis)()

  /**
   * Only waits the given time on the calling coroutine.
   */
  suspend fun reconnect(delayMillis: Long) {
    delay(delayMillis)
  }
}
