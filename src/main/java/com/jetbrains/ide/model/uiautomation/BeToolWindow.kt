package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.ViewableMap

// Protocol models of a client's tool windows, by id: the frontend opens one by adding its model; its state is
// hidden until shown.
class ToolWindowModel {
  val toolWindows: ViewableMap<String, BeToolWindow> = ViewableMap()
}

/**
 * One ToolWindowModel per Solution, made on first access.
 */
val Solution.toolWindowModel: ToolWindowModel get() = getOrCreateExtension(ToolWindowModel::class) { ToolWindowModel() }

class BeToolWindow(val title: BeLabel, val position: BeToolWindowAnchor, val canCloseContents: Boolean, val sideTool: Boolean) {
  /**
   * No state until set, which is not the same as Hidden.
   */
  val state: OptProperty<BeToolWindowState> = OptProperty()
}

enum class BeToolWindowState { Hidden, Visible, Active }

enum class BeToolWindowAnchor { Left, Right, Bottom, Top }
