/*
 * Checks how the backend publishes debugger sessions into a guest's debuggerModel.sessions map.
 * Three sessions are started, one before the guest joins. Only those that reach a pause get an
 * entry, keyed by BackendDebuggerSessionHolder's global session id. Each entry's suspendContext
 * follows every pause and is cleared on resume. flushEdt after each change waits for work queued
 * on the Swing thread, which the assertions need to have run.
 */
package com.jetbrains.rdserver.debugger

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XSuspendContext
import com.jetbrains.codeWithMe.model.SuspendContextModel
import com.jetbrains.codeWithMe.model.debuggerModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.flushEdt
import com.jetbrains.rdserver.openRemoteSession
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class BackendDebuggerHostTest {
  @Test
  fun `a paused session is published once with each pause's context, cleared on resume`() {
    val lifetime = LifetimeDefinition()
    val project = Project("/tmp/debugger-project")
    val manager = XDebuggerManager.getInstance(project)
    val starter = object : XDebugProcessStarter() {
      override fun start(session: XDebugSession) = object : XDebugProcess(session) {}
    }
    // Started before the guest's session opens, to show that a session that already existed is
    // still published once it pauses.
    val startedBeforeJoin = manager.startSession(starter)
    val sessions = openRemoteSession(lifetime, project).protocolModel.debuggerModel.sessions
    // This session never pauses, so it must never appear; the single() calls below rely on that.
    manager.startSession(starter)
    val debugSession = manager.startSession(starter)

    debugSession.positionReached(XSuspendContext(XExecutionStack("main")))
    flushEdt()
    // Only debugSession has paused so far, so exactly one entry exists.
    val sessionModel = sessions.values.single()
    assertEquals(SuspendContextModel("main"), sessionModel.suspendContext.value)
    debugSession.resume()
    flushEdt()
    assertNull(sessionModel.suspendContext.value)
    debugSession.positionReached(XSuspendContext(XExecutionStack("worker")))
    flushEdt()
    // A second pause updates the same model object and adds no entry.
    assertSame(sessionModel, sessions.values.single())
    assertEquals(SuspendContextModel("worker"), sessionModel.suspendContext.value)

    val holder = project.getService(BackendDebuggerSessionHolder::class.java)
    assertEquals(holder.getOrCreateGlobalSessionId(debugSession), sessionModel.sessionId)

    startedBeforeJoin.positionReached(XSuspendContext(XExecutionStack("before join")))
    flushEdt()
    val earlierModel = sessions.getValue(holder.getOrCreateGlobalSessionId(startedBeforeJoin))
    assertEquals(SuspendContextModel("before join"), earlierModel.suspendContext.value)
    startedBeforeJoin.resume()
    // Two pauses and resumes run before a single flush; the model must end cleared, with no third
    // entry.
    startedBeforeJoin.positionReached(XSuspendContext(XExecutionStack("again")))
    startedBeforeJoin.resume()
    flushEdt()
    assertEquals(2, sessions.size)
    assertSame(earlierModel, sessions[earlierModel.sessionId])
    assertNull(earlierModel.suspendContext.value)
    lifetime.terminate()
  }
}
