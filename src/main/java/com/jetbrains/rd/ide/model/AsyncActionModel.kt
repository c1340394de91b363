package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.impl.RdCall

// Protocol model of the frontend's asynchronous action requests to the backend: an action's component, a group's
// children, its expansion (visible children with their presentations) and rearrangement, an action's update and
// performing. Timestamps carry the frontend context an action runs in.
class AsyncActionModel {
  val getComponent: RdCall<ActionComponentRequest, BeControl> = RdCall()
  /**
   * getChildren answers with registrations only; expandGroup also returns presentations.
   */
  val getChildren: RdCall<AsyncActionUpdateRequest, List<ActionRegistrationModel>> = RdCall()
  val expandGroup: RdCall<AsyncActionUpdateRequest, AsyncActionGroupExpandResponse> = RdCall()
  val rearrangeActions: RdCall<AsyncActionRearrangeRequest, AsyncActionGroupExpandResponse> = RdCall()
  val updateAction: RdCall<AsyncActionUpdateRequest, PresentationModel> = RdCall()
  val performAction: RdCall<AsyncActionUpdateRequest, Unit> = RdCall()
}

/**
 * Created once per Solution on first access, under the Solution's lock.
 */
val Solution.asyncActionModel: AsyncActionModel get() = getOrCreateExtension(AsyncActionModel::class) { AsyncActionModel() }

data class ActionComponentRequest(val actionId: String, val place: String)

/**
 * Timestamps default to empty, so a request made with no frontend context needs no list.
 */
data class AsyncActionUpdateRequest(val actionId: String, val place: String, val timestamps: List<ActionTimestampModel> = emptyList())

data class AsyncActionRearrangeRequest(val groupId: String, val place: String, val childIds: List<String>)

data class ActionRegistrationModel(val id: String, val isGroup: Boolean)

data class PresentationModel(val text: String?, val description: String?, val enabled: Boolean, val visible: Boolean)

data class AsyncActionGroupExpandResponse(val children: List<ActionRegistrationModel>, val presentations: List<PresentationModel>)

abstract class ActionTimestampModel

/**
 * Data class; fileEditorId may be null.
 */
data class StatusBarTimestampModel(val fileEditorId: RdFileEditorId?) : ActionTimestampModel()

data class RdFileEditorId(val id: Int)
