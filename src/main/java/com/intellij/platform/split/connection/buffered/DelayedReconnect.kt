package com.intellij.platform.split.connection.buffered

/**
 * Suspending step that runs [BufferedConnection.reconnect] with the captured delay.
 */
internal class DelayedReconnect internal constructor(private val owner: BufferedConnection, private val delayMillis: Long) {
  suspend operator fun invoke() {
    owner.reconnect(delayMillis)
  }
}
