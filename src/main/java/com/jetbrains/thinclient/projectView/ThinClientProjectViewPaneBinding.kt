package com.jetbrains.thinclient.projectView

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.IconModel

/**
 * Shared by the project-view files in this module; entries are logged under the pane's class name.
 */
internal val LOG: Logger = Logger.getInstance(ThinClientProjectViewPane::class.java)

// A project-view pane over a tree the backend keeps.
class ThinClientProjectViewPaneModel(val id: String, val weight: Int, val name: String, val icon: IconModel?,
                                     val popupActionGroup: ActionGroup?, val dndEnabled: Boolean)

/**
 * Binds one pane model to the project it is shown in.
 */
class ThinClientProjectViewPaneBinding(val project: Project, val model: ThinClientProjectViewPaneModel) {
  // The ids are backend node ids. sibling defaults to false.
  fun navigate(ids: List<Int>, requestFocus: Boolean, sibling: Boolean = false) {}
}

/** The ids of the nodes that the action's selection can navigate to. */
fun getNavigatableIDs(e: AnActionEvent): List<Int> = emptyList()
