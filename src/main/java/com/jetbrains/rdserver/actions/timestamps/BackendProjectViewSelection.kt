/*
 * Carries the client's project-view selection as an action timestamp. It is registered under the
 * PROJECT_VIEW_SELECTION data key's name, so actions read it from that key.
 */
package com.jetbrains.rdserver.actions.timestamps

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.codeWithMe.model.ProjectViewSelectionTimestampModel
import com.jetbrains.rdserver.actions.ActionTimestamp
import com.jetbrains.rdserver.actions.ActionTimestampKey
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.projectView.BackendProjectViewPaneBinding

// The nodes selected in the client's project view when it ran an action.
class BackendProjectViewSelection(model: ProjectViewSelectionTimestampModel) :
  ActionTimestamp<ProjectViewSelectionTimestampModel>(NAME, model) {
  /**
   * Returning itself means the data context yields this object rather than the nodes.
   */
  override fun getData(): BackendProjectViewSelection = this

  /**
   * Node ids are resolved only when asked, through the pane binding of the given session.
   */
  fun getNodes(session: ClientProjectSession): List<AbstractTreeNode<*>> =
    BackendProjectViewPaneBinding.getInstance(session).getNodes(model.nodeIds)

  companion object {
    val NAME: ActionTimestampKey<BackendProjectViewSelection, ProjectViewSelectionTimestampModel> =
      ActionTimestampKey(BackendDataKeys.PROJECT_VIEW_SELECTION.getName())
  }
}
