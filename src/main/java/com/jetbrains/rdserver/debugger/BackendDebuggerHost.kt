/*
 * Mirrors the project's debug sessions into the client's debugger model. When the host is created,
 * it subscribes to newly started debug processes and also syncs those already running. Each
 * process gets a session listener whose pause and resume handlers share one reference cell for the
 * session model. Those handlers run as coroutines on the UI thread within the service lifetime.
 */
package com.jetbrains.rdserver.debugger

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XDebuggerManagerListener
import com.intellij.xdebugger.frame.XSuspendContext
import com.jetbrains.codeWithMe.model.DebuggerSessionModel
import com.jetbrains.codeWithMe.model.SuspendContextModel
import com.jetbrains.codeWithMe.model.debuggerModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.core.protocolModel
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

// Shows a client the project's debug sessions (per-client project service): a session's model is published on its
// first pause, with the context of each pause until the session resumes.
class BackendDebuggerHost(val session: ClientProjectSession) : LifetimedService() {
  init {
    val connection = session.project.messageBus.connect()
    // Disconnecting when the service ends stops new processes from reaching a finished host.
    serviceLifetime.onTermination { connection.disconnect() }
    connection.subscribe(XDebuggerManager.TOPIC, object : XDebuggerManagerListener {
      override fun processStarted(debugProcess: XDebugProcess) = syncDebugProcess(debugProcess)
    })
    // The subscription reports only processes started after it, so sessions that are already
    // running are synced here.
    XDebuggerManager.getInstance(session.project).debugSessions.forEach { syncDebugProcess(it.debugProcess) }
  }

  private fun syncDebugProcess(debugProcess: XDebugProcess) {
    // Starts empty (null) and is shared by the pause and resume handlers of this one process.
    val sessionModel = Ref.ObjectRef<DebuggerSessionModel?>()
    debugProcess.session.addSessionListener(object : XDebugSessionListener {
      override fun sessionPaused() = sync(SyncDebugProcessSessionPaused(sessionModel, this@BackendDebuggerHost, debugProcess))

      override fun sessionResumed() = sync(SyncDebugProcessSessionResumed(sessionModel))
    })
  }

  /**
   * The task runs within serviceLifetime and receives the launched coroutine's scope.
   */
  private fun sync(task: suspend (CoroutineScope) -> Unit) {
    serviceLifetime.launchOnUi { task(this) }
  }

  /**
   * The id comes from the project-level holder and is looked up by the debug session.
   */
  fun createSessionModel(debugProcess: XDebugProcess): DebuggerSessionModel {
    val holder = session.project.getService(BackendDebuggerSessionHolder::class.java)
    return DebuggerSessionModel(holder.getOrCreateGlobalSessionId(debugProcess.session))
  }

  fun onSessionModelInitialized(sessionModel: DebuggerSessionModel, debugProcess: XDebugProcess) {
    // The model is stored in the client's sessions map under its sessionId.
    session.protocolModel.debuggerModel.sessions[sessionModel.sessionId] = sessionModel
  }

  companion object {
    // Whether a client gets the debugger's windows painted remotely: never.
    fun useLuxDebugger(session: ClientAppSession): Boolean = false
  }
}

/**
 * The model carries only the active stack's display name, which is null when there is no active
 * stack.
 */
internal fun XSuspendContext.createSuspendContextModel(session: ClientProjectSession, debugProcess: XDebugProcess): SuspendContextModel =
  SuspendContextModel(activeExecutionStack?.displayName)
