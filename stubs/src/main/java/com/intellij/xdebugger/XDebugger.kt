// Stand-in for the host platform's debugger: a project's XDebuggerManager starts debug sessions (a debugger
// plug-in gives the process), keeps them and publishes each started process on its topic; a session is paused at a
// position (positionReached, with its suspend context) and resumed, telling its listeners.
package com.intellij.xdebugger

import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic
import com.intellij.xdebugger.frame.XSuspendContext
import java.util.concurrent.CopyOnWriteArrayList

abstract class XDebugProcess(val session: XDebugSession)

abstract class XDebugProcessStarter {
  abstract fun start(session: XDebugSession): XDebugProcess
}

interface XDebugSessionListener {
  fun sessionPaused() {}

  fun sessionResumed() {}
}

interface XDebugSession {
  val debugProcess: XDebugProcess
  val suspendContext: XSuspendContext?

  fun addSessionListener(listener: XDebugSessionListener)

  fun positionReached(suspendContext: XSuspendContext)

  fun resume()
}

private class XDebugSessionImpl : XDebugSession {
  private val listeners = CopyOnWriteArrayList<XDebugSessionListener>()
  override lateinit var debugProcess: XDebugProcess
  override var suspendContext: XSuspendContext? = null

  override fun addSessionListener(listener: XDebugSessionListener) {
    listeners += listener
  }

  override fun positionReached(suspendContext: XSuspendContext) {
    this.suspendContext = suspendContext
    listeners.forEach { it.sessionPaused() }
  }

  /**
   * Tells the listeners only; the platform also asks the debug process to resume.
   */
  override fun resume() {
    suspendContext = null
    listeners.forEach { it.sessionResumed() }
  }
}

interface XDebuggerManagerListener {
  fun processStarted(debugProcess: XDebugProcess) {}
}

class XDebuggerManager(private val project: Project) {
  private val sessions = CopyOnWriteArrayList<XDebugSession>()
  val debugSessions: List<XDebugSession> get() = sessions

  fun startSession(starter: XDebugProcessStarter): XDebugSession {
    val session = XDebugSessionImpl()
    session.debugProcess = starter.start(session)
    sessions += session
    project.messageBus.syncPublisher(TOPIC).processStarted(session.debugProcess)
    return session
  }

  companion object {
    @JvmField
    val TOPIC: Topic<XDebuggerManagerListener> = Topic("debugger manager", XDebuggerManagerListener::class.java)

    @JvmStatic
    fun getInstance(project: Project): XDebuggerManager = project.getService(XDebuggerManager::class.java)
  }
}
