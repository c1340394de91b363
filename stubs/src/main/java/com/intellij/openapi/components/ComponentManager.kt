// Stand-in for the host platform's ComponentManager: holds the services of an application or a project, each
// created once, from the implementation registered in plugin.xml under serviceTag, else from the class itself.
package com.intellij.openapi.components

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.util.messages.MessageBus

abstract class ComponentManager(private val serviceTag: String) {
  private val services = HashMap<Class<*>, Any>()

  fun <T : Any> getService(serviceClass: Class<T>): T {
    synchronized(services) { services[serviceClass]?.let { return serviceClass.cast(it) } }
    val registration = PluginManagerCore.extensions(serviceTag).firstOrNull {
      (it["serviceInterface"] ?: it["serviceImplementation"]) == serviceClass.name
    }
    val implementation = registration?.get("serviceImplementation")?.let { Class.forName(it) } ?: serviceClass
    val created = serviceClass.cast(createInstance(implementation))
    synchronized(services) { return serviceClass.cast(services.getOrPut(serviceClass) { created }) }
  }

  /** Creates a class the host instantiates: through a constructor taking this container, else a no-argument one. */
  fun createInstance(implementation: Class<*>): Any {
    val withOwner = implementation.declaredConstructors.firstOrNull {
      it.parameterCount == 1 && it.parameterTypes[0].isInstance(this)
    }
    val constructor = withOwner ?: implementation.getDeclaredConstructor()
    constructor.isAccessible = true
    return if (withOwner != null) constructor.newInstance(this) else constructor.newInstance()
  }

  val messageBus: MessageBus by lazy { MessageBus() }

  // Kotlin callers of the host's getter use both forms.
  @JvmName("messageBusOf")
  fun getMessageBus(): MessageBus = messageBus
}

inline fun <reified T : Any> service(): T =
  com.intellij.openapi.application.ApplicationManager.getApplication().getService(T::class.java)

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)
