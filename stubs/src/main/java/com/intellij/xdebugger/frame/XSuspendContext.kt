// Stand-in for the host platform's debugger frames: the context of a paused session and its active stack.
package com.intellij.xdebugger.frame

open class XSuspendContext(open val activeExecutionStack: XExecutionStack?)

open class XExecutionStack(val displayName: String)
