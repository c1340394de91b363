// Stand-in for the host platform's lifetime-bound subscription: the listener gets the topic's messages until the
// lifetime ends.
package com.jetbrains.rd.platform.util

import com.intellij.util.messages.MessageBus
import com.intellij.util.messages.Topic
import com.jetbrains.rd.util.lifetime.Lifetime

fun <L : Any> MessageBus.subscribe(lifetime: Lifetime, topic: Topic<L>, listener: L) {
  val connection = connect()
  connection.subscribe(topic, listener)
  lifetime.onTermination { connection.disconnect() }
}
