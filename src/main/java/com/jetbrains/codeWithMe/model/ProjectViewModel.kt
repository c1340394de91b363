package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.ActionTimestampModel
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.reactive.ViewableMap

// Protocol model of a client's project view: the nodes the backend shows, by id (the root is 0; an expanded node
// lists its children's ids), and the client's requests to expand a node (by id, file path or file id; the answer is
// the node's id) and to navigate to nodes.
class ProjectViewModel {
  /**
   * Keyed by node id with the root at 0, and every children list refers to keys of this map.
   */
  val nodes: ViewableMap<Int, ProjectViewNodeModel> = ViewableMap()
  val expandById: RdCall<Int, Unit> = RdCall()
  /**
   * Both lookups answer with the id of the expanded node, which is a key of nodes.
   */
  val expandByPath: RdCall<String, Int> = RdCall()
  val expandByFileId: RdCall<RdFileId, Int> = RdCall()
  val navigate: RdCall<RdProjectViewNavigation, Unit> = RdCall()
}

val Solution.projectViewModel: ProjectViewModel get() = getOrCreateExtension(ProjectViewModel::class) { ProjectViewModel() }

data class ProjectViewNodeModel(val name: String, val isLeaf: Boolean, val children: List<Int>?)

/**
 * The ids are keys of nodes, and requestFocus travels with them in the same request.
 */
data class RdProjectViewNavigation(val ids: List<Int>, val requestFocus: Boolean)

// Protocol model of the timestamp of an action on the nodes selected in the client's project view.
data class ProjectViewSelectionTimestampModel(val nodeIds: List<Int>) : ActionTimestampModel()
