// Stand-in for the rd IDE helper that turns a tool-window position of the protocol into the host's anchor.
package com.jetbrains.rd.ide.toolWindows

import com.intellij.openapi.wm.ToolWindowAnchor
import com.jetbrains.ide.model.uiautomation.BeToolWindowAnchor

fun BeToolWindowAnchor.toIdeaAnchor(): ToolWindowAnchor = when (this) {
  BeToolWindowAnchor.Left -> ToolWindowAnchor.LEFT
  BeToolWindowAnchor.Right -> ToolWindowAnchor.RIGHT
  BeToolWindowAnchor.Bottom -> ToolWindowAnchor.BOTTOM
  BeToolWindowAnchor.Top -> ToolWindowAnchor.TOP
}
