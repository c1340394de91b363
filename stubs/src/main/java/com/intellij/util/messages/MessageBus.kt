// Stand-in for the host platform's message bus: what is published on a topic reaches every connection subscribed
// to it, until the connection is disconnected.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>)

class MessageBus {
  internal val subscriptions = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  fun connect(): MessageBusConnection = MessageBusConnection(this)

  /**
   * The disposable is ignored here; the platform disconnects the connection when it is disposed.
   */
  fun connect(parentDisposable: Disposable): MessageBusConnection = connect()

  fun simpleConnect(): MessageBusConnection = connect()

  fun <L : Any> syncPublisher(topic: Topic<L>): L = topic.listenerClass.cast(
    Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { _, method, args ->
      subscriptions.filter { it.first === topic }.forEach { method.invoke(it.second, *(args ?: emptyArray())) }
      null
    })
}

class MessageBusConnection internal constructor(private val bus: MessageBus) {
  private val own = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
    val subscription = topic to handler
    own += subscription
    bus.subscriptions += subscription
  }

  fun disconnect() {
    bus.subscriptions.removeAll(own)
    own.clear()
  }
}
