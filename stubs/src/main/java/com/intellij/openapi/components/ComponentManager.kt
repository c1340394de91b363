// Stand-in for the host platform's ComponentManager: holds the services of an application or a project, each
// created once, from the implementation registered in plugin.xml under serviceTag, else from the class itself.
// Registrations with a client attribute belong to client sessions (see ClientSessions.kt), not to the application or
// project itself.
package com.intellij.openapi.components

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.Disposable
import com.intellij.util.messages.MessageBus

abstract class ComponentManager(private val serviceTag: String) {
  private val services = HashMap<Class<*>, Any>()

  fun <T : Any> getService(serviceClass: Class<T>): T {
    synchronized(services) { services[serviceClass]?.let { return serviceClass.cast(it) } }
    val registration = PluginManagerCore.extensions(serviceTag).firstOrNull {
      (it["serviceInterface"] ?: it["serviceImplementation"]) == serviceClass.name && isServiceRegisteredHere(it)
    }
    // Any class is created even when nothing registers it; the platform gives null for a class
    // that is neither registered nor a light service.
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

  protected open fun isServiceRegisteredHere(registration: Map<String, String>): Boolean = "client" !in registration

  /** Creates the services registered here with preload="true". */
  fun preloadServices() {
    for (registration in PluginManagerCore.extensions(serviceTag)) {
      if (registration["preload"] != "true" || !isServiceRegisteredHere(registration)) continue
      getService(Class.forName(registration["serviceInterface"] ?: registration.getValue("serviceImplementation")))
    }
  }

  fun disposeServices() {
    synchronized(services) { services.values.toList() }.filterIsInstance<Disposable>().forEach { it.dispose() }
  }

  val messageBus: MessageBus by lazy { MessageBus() }

  // Kotlin callers of the host's getter use both forms.
  @JvmName("messageBusOf")
  fun getMessageBus(): MessageBus = messageBus
}

/** The error of a service lookup that found nothing. */
fun serviceNotFoundError(componentManager: Any, serviceClass: Class<*>): RuntimeException =
  IllegalStateException("Cannot find service ${serviceClass.name} in $componentManager")


inline fun <reified T : Any> service(): T =
  com.intellij.openapi.application.ApplicationManager.getApplication().getService(T::class.java)

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)
