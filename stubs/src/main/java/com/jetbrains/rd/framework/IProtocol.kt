// Stand-in for the host platform's rd framework type IProtocol: the protocol seen by its users; the protocol
// models are its extensions, each created once per protocol.
package com.jetbrains.rd.framework

import kotlin.reflect.KClass

interface IProtocol {
  fun <T : Any> getOrCreateExtension(clazz: KClass<T>, create: () -> T): T
}
