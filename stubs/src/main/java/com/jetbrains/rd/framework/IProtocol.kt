// Stand-in for the host platform's rd framework type IProtocol: the protocol seen by its users, with the extension
// models that live on it (each created once, on first use).
package com.jetbrains.rd.framework

import kotlin.reflect.KClass

interface IProtocol {
  fun <T : Any> getOrCreateExtension(clazz: KClass<T>, create: () -> T): T
}
