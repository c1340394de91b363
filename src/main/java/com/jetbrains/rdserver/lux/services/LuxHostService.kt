package com.jetbrains.rdserver.lux.services

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.lux.adapter.LuxGraphicsAdapter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

// The backend's windows shown remotely, by id, and the frontends' connections they are painted to (no connection is
// bound here).
class LuxHostService {
  private val adapters = ConcurrentHashMap<Int, LuxComponentAdapter>()
  private val lastId = AtomicInteger()

  fun register(lifetime: Lifetime, adapter: LuxComponentAdapter): Int {
    // Ids start at 1 and are never reused within one service.
    val id = lastId.incrementAndGet()
    adapters[id] = adapter
    // Once the lifetime ends, the id no longer resolves.
    lifetime.onTermination { adapters.remove(id) }
    return id
  }

  /**
   * This returns null for an unknown id or one whose lifetime has ended.
   */
  fun getAdapter(id: Int): LuxComponentAdapter? = adapters[id]

  fun bindIfPossible(adapter: LuxComponentAdapter) {}

  companion object {
    fun getInstance(): LuxHostService = service()
  }
}

// A frontend's connection that windows are painted to, for its lifetime.
abstract class LuxHostConnection(val lifetime: Lifetime, val session: ClientAppSession) {
  /**
   * The returned adapter paints for the given panel model until the lifetime ends.
   */
  abstract fun bindAdapter(lifetime: Lifetime, adapter: LuxComponentAdapter, model: LxPanel): LuxGraphicsAdapter
}
