/*
 * On a debugger pause, creates the shared session model on first use and then publishes the
 * current suspend context into it; the resume handler clears it through the same reference.
 */
package com.jetbrains.rdserver.debugger

import com.intellij.xdebugger.XDebugProcess
import com.jetbrains.codeWithMe.model.DebuggerSessionModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class SyncDebugProcessSessionPaused(
  private val sessionModel: Ref.ObjectRef<DebuggerSessionModel?>,
  private val host: BackendDebuggerHost,
  private val debugProcess: XDebugProcess,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The session model is created lazily on the first pause
    if (sessionModel.element == null) {
      sessionModel.element = host.createSessionModel(debugProcess)
      host.onSessionModelInitialized(sessionModel.element!!, debugProcess)
    }

    val suspendContext = debugProcess.session.suspendContext
    // Throws if the session has no suspend context at this point.
    val model = suspendContext!!.createSuspendContextModel(host.session, debugProcess)
    sessionModel.element!!.suspendContext.set(model)
  }
}
