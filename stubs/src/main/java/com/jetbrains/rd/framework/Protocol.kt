// Stand-in for the host platform's rd framework class Protocol: an established protocol instance.
package com.jetbrains.rd.framework

import kotlin.reflect.KClass

open class Protocol : IProtocol {
  private val extensions = HashMap<KClass<*>, Any>()

  override fun <T : Any> getOrCreateExtension(clazz: KClass<T>, create: () -> T): T =
    synchronized(extensions) { clazz.java.cast(extensions.getOrPut(clazz, create)) }
}
