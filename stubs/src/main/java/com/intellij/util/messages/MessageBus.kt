// Stand-in for the host platform's message bus: a listener subscribed to a topic gets each message published to it
// through syncPublisher.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>)

class MessageBus {
  private val subscribers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  fun connect(): MessageBusConnection = MessageBusConnection(this)

  fun connect(parentDisposable: Disposable): MessageBusConnection = MessageBusConnection(this)

  fun simpleConnect(): MessageBusConnection = MessageBusConnection(this)

  fun <L : Any> syncPublisher(topic: Topic<L>): L =
    topic.listenerClass.cast(Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass),
                                                    InvocationHandler { _, method, args ->
      subscribers.filter { it.first == topic }.forEach { method.invoke(it.second, *(args ?: emptyArray())) }
      null
    }))

  internal fun subscribe(topic: Topic<*>, handler: Any) {
    subscribers += topic to handler
  }
}

class MessageBusConnection(private val bus: MessageBus) {
  fun <L : Any> subscribe(topic: Topic<L>, handler: L) = bus.subscribe(topic, handler)
}
