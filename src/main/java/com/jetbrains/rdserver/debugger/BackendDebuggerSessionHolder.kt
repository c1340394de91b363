/*
 * Assigns each debug session a numeric id that stays the same on repeated lookups.
 */
package com.jetbrains.rdserver.debugger

import com.intellij.openapi.components.Service
import com.intellij.xdebugger.XDebugSession
import java.util.WeakHashMap

@Service(Service.Level.PROJECT)
internal class BackendDebuggerSessionHolder {
  private val sessionIdMap = WeakHashMap<XDebugSession, Long>()
  private var sessionIdCounter = 0L

  fun getOrCreateGlobalSessionId(session: XDebugSession): Long {
    return sessionIdMap.getOrPut(session) {
      // Post-increment: the first session gets 0, the next gets 1.
      sessionIdCounter++
    }
  }
}
