// Stand-in for the host platform's user data: values kept on an object under keys (compared by identity).
package com.intellij.openapi.util

import java.util.concurrent.ConcurrentHashMap

class Key<T>(private val name: String) {
  override fun toString(): String = name

  companion object {
    @JvmStatic
    fun <T> create(name: String): Key<T> = Key(name)
  }
}

interface UserDataHolder {
  fun <T> getUserData(key: Key<T>): T?

  fun <T> putUserData(key: Key<T>, value: T?)
}

open class UserDataHolderBase : UserDataHolder {
  private val userData = ConcurrentHashMap<Key<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  override fun <T> getUserData(key: Key<T>): T? = userData[key] as T?

  override fun <T> putUserData(key: Key<T>, value: T?) {
    if (value == null) userData.remove(key) else userData[key] = value
  }
}
