// Stand-in for the host platform's ClientId: the id of a client of this process; the local one is "Host". The
// current id is the one a block runs under (withClientId, or a coroutine's asContextElement), else the local one.
package com.intellij.codeWithMe

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

data class ClientId(val value: String) {
  companion object {
    val localId: ClientId = ClientId("Host")

    val current: ClientId get() = currentClientId.get() ?: localId

    fun <T> withClientId(clientId: ClientId, action: () -> T): T {
      val previous = currentClientId.get()
      currentClientId.set(clientId)
      try {
        return action()
      }
      finally {
        currentClientId.set(previous)
      }
    }

    /**
     * Never null in this stub; the platform's version gives null when no id is set.
     */
    val currentOrNull: ClientId? get() = current
  }
}

private val currentClientId = ThreadLocal<ClientId?>()

fun ClientId.asContextElement(): CoroutineContext.Element = ClientIdElement(this)

private class ClientIdElement(private val clientId: ClientId) : ThreadContextElement<ClientId?> {
  companion object Key : CoroutineContext.Key<ClientIdElement>

  override val key: CoroutineContext.Key<*> get() = Key

  override fun updateThreadContext(context: CoroutineContext): ClientId? =
    currentClientId.get().also { currentClientId.set(clientId) }

  override fun restoreThreadContext(context: CoroutineContext, oldState: ClientId?) = currentClientId.set(oldState)
}
