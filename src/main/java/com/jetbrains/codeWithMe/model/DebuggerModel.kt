package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableMap

// Protocol model of the backend's debug sessions, by id: each with the context of its pause, while it is paused.
class DebuggerModel {
  val sessions: ViewableMap<Long, DebuggerSessionModel> = ViewableMap()
}

/**
 * Created on first access per solution, and later reads return the same instance.
 */
val Solution.debuggerModel: DebuggerModel get() = getOrCreateExtension(DebuggerModel::class) { DebuggerModel() }

class DebuggerSessionModel(val sessionId: Long) {
  /**
   * Null while the session runs, and set to the pause context only while it is paused.
   */
  val suspendContext: Property<SuspendContextModel?> = Property(null)
}

data class SuspendContextModel(val activeExecutionStack: String?)
