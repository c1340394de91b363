/*
 * On resume, clears the suspend context in the shared session model, which a pause must already
 * have created.
 */
package com.jetbrains.rdserver.debugger

import com.jetbrains.codeWithMe.model.DebuggerSessionModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class SyncDebugProcessSessionResumed(
  private val sessionModel: Ref.ObjectRef<DebuggerSessionModel?>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    sessionModel.element!!.suspendContext.set(null)
  }
}
