/*
 * Serves the client's async action model on the backend. Each handler switches to the EDT, looks
 * the action up by id in the ActionManager, builds an AnActionEvent from the request's place and
 * timestamps, and answers with registration and presentation models. An event's data context
 * layers three sources: the session, the data of the timestamps the host recognises, and whatever
 * the BackendActionDataProvider extensions add from those two. ProvidedData gathers that extension
 * data and keeps the first value each key receives.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.codeWithMe.model.ProjectViewSelectionTimestampModel
import com.jetbrains.codeWithMe.model.SuggestionTimestampModel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ide.model.ActionComponentRequest
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.ActionTimestampModel
import com.jetbrains.rd.ide.model.AsyncActionGroupExpandResponse
import com.jetbrains.rd.ide.model.AsyncActionRearrangeRequest
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import com.jetbrains.rd.ide.model.PresentationModel
import com.jetbrains.rd.ide.model.StatusBarTimestampModel
import com.jetbrains.rd.ide.model.asyncActionModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.actions.timestamps.StatusBarTimestamp
import com.jetbrains.rdserver.actions.timestamps.SuggestionTimestamp
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Answers a client's asynchronous action requests for the host's registered actions (per-client project service).
class BackendAsyncActionHost(private val session: ClientProjectSession) : LifetimedService() {
  /**
   * Binds each call of the session's async action model to a suspend handler when this service is
   * created. performAction is bound straight to the method below; the other calls go through the
   * lambda classes, which are given this host.
   */
  init {
    val model = session.protocolModel.asyncActionModel
    model.getComponent.setSuspend { lifetime, request -> ComponentLambda(this)(lifetime, request) }
    model.getChildren.setSuspend { _, request -> ChildrenLambda(this, request)() }
    model.expandGroup.setSuspend { _, request -> ExpandGroupLambda(this, request)() }
    model.rearrangeActions.setSuspend { _, request -> RearrangeLambda(this, request)() }
    model.updateAction.setSuspend { _, request -> UpdateActionLambda(this, request)() }
    model.performAction.setSuspend { _, request -> performAction(request) }
  }

  /**
   * The action must implement CustomComponentAction. Its component is built from a clone of the
   * template presentation and converted to a BeControl tracked for the request's lifetime.
   */
  suspend fun getComponent(lifetime: Lifetime, request: ActionComponentRequest): BeControl = withContext(Dispatchers.EDT) {
    val action = action(request.actionId)
    (action as CustomComponentAction).createCustomComponent(action.templatePresentation.clone(), request.place)
      .toBeModel(TrackOptions(session.appSession), lifetime)
  }

  /**
   * Children that have no id in the ActionManager drop out, because registration returns null for
   * them.
   */
  suspend fun getChildren(request: AsyncActionUpdateRequest): List<ActionRegistrationModel> = withContext(Dispatchers.EDT) {
    group(request.actionId).getChildren(event(request)).mapNotNull { registration(it) }
  }

  suspend fun expandGroup(request: AsyncActionUpdateRequest): AsyncActionGroupExpandResponse = withContext(Dispatchers.EDT) {
    val group = group(request.actionId)
    expanded(group.getChildren(event(request)).toList(), request.place, request.timestamps)
  }

  /**
   * The child ids are resolved to actions, and the group reorders them through
   * postProcessVisibleChildren. That event has no timestamps, so its data context holds only the
   * session and provider data.
   */
  suspend fun rearrangeActions(request: AsyncActionRearrangeRequest): AsyncActionGroupExpandResponse = withContext(Dispatchers.EDT) {
    val children = request.childIds.map { action(it) }
    val rearranged = group(request.groupId).postProcessVisibleChildren(event(request.place, emptyList()), children)
    expanded(rearranged, request.place, emptyList())
  }

  /**
   * The update runs on a fresh clone of the template presentation, so each request starts from the
   * template's values.
   */
  suspend fun updateAction(request: AsyncActionUpdateRequest): PresentationModel = withContext(Dispatchers.EDT) {
    updated(action(request.actionId), event(request)).toModel()
  }

  /**
   * Two events are built. The first is used for the update; the second gets a new data context but
   * reuses the presentation the update produced.
   */
  suspend fun performAction(request: AsyncActionUpdateRequest) = withContext(Dispatchers.EDT) {
    val action = action(request.actionId)
    val presentation = updated(action, event(request))
    // A disabled or hidden action is skipped without error, and the call still completes normally.
    if (presentation.isEnabled && presentation.isVisible) {
      action.actionPerformed(event(request.place, request.timestamps, presentation))
    }
  }

  /**
   * Example: children A (registered, visible), B (no id) and C (registered, hidden) yield
   * registrations [A] and presentations [A's]. The two lists stay index-aligned.
   */
  private fun expanded(children: List<AnAction>, place: String, timestamps: List<ActionTimestampModel>): AsyncActionGroupExpandResponse {
    val visible = children.mapNotNull { child ->
      val registration = registration(child) ?: return@mapNotNull null
      // Each child gets its own clone, so one child's update cannot change another child's
      // presentation.
      val presentation = updated(child, event(place, timestamps, child.templatePresentation.clone()))
      if (presentation.isVisible) registration to presentation.toModel() else null
    }
    return AsyncActionGroupExpandResponse(visible.map { it.first }, visible.map { it.second })
  }

  /**
   * update mutates the event's presentation in place, and that same object is returned.
   */
  private fun updated(action: AnAction, event: AnActionEvent): Presentation = event.presentation.also { action.update(event) }

  private fun event(request: AsyncActionUpdateRequest): AnActionEvent =
    event(request.place, request.timestamps, action(request.actionId).templatePresentation.clone())

  /**
   * The default blank Presentation is the one rearrangeActions relies on. Timestamps that
   * timestamp() does not recognise are dropped.
   */
  private fun event(place: String, timestamps: List<ActionTimestampModel>, presentation: Presentation = Presentation()): AnActionEvent =
    AnActionEvent(dataContext(timestamps.mapNotNull { timestamp(it) }), presentation, place)

  /** The session and the timestamps' data, then what the registered data providers give from them. */
  private fun dataContext(timestamps: List<ActionTimestamp<*>>): DataContext {
    // The session is stored first, and timestamps use putIfAbsent. As a result, a timestamp cannot
    // replace the session, and among duplicates under one key the first timestamp's data wins.
    val known = HashMap<String, Any?>()
    known[BackendDataKeys.PROJECT_SESSION.getName()] = session
    timestamps.forEach { known.putIfAbsent(it.key.name, it.getData()) }
    // Providers see only the session and timestamp data, never each other's output.
    val snapshot = object : DataSnapshot {
      @Suppress("UNCHECKED_CAST")
      override fun <T : Any> get(key: DataKey<T>): T? = known[key.getName()] as T?
    }
    val provided = ProvidedData()
    BackendActionDataProvider.EP_NAME.extensionList.forEach { it.dataSnapshot(provided, snapshot) }
    // The `in` check tests for the key itself, so known data wins even when its value is null, and
    // providers cannot override it. Any other id falls through to the providers.
    return DataContext { dataId -> if (dataId in known) known[dataId] else provided.getData(dataId) }
  }

  /**
   * StatusBarTimestamp is the only one that needs the session, which it uses to resolve the editor
   * id. Any other model type yields null.
   */
  private fun timestamp(model: ActionTimestampModel): ActionTimestamp<*>? = when (model) {
    is StatusBarTimestampModel -> StatusBarTimestamp(session, model.fileEditorId)
    is SuggestionTimestampModel -> SuggestionTimestamp(model.suggestionId)
    is ProjectViewSelectionTimestampModel -> BackendProjectViewSelection(model)
    else -> null
  }

  private fun registration(action: AnAction): ActionRegistrationModel? =
    ActionManager.getInstance().getId(action)?.let { ActionRegistrationModel(it, action is ActionGroup) }

  /**
   * An unregistered id throws IllegalStateException naming that id.
   */
  private fun action(actionId: String): AnAction =
    checkNotNull(ActionManager.getInstance().getAction(actionId)) { "No action $actionId is registered" }

  /**
   * The id must name an ActionGroup; otherwise the cast throws ClassCastException.
   */
  private fun group(actionId: String): ActionGroup = action(actionId) as ActionGroup

  /**
   * Only text, description, enabled and visible reach the frontend.
   */
  private fun Presentation.toModel() = PresentationModel(text, description, isEnabled, isVisible)
}

private class ProvidedData : DataSink {
  private val data = HashMap<String, () -> Any?>()

  /**
   * set wraps the value in a supplier, so all three sink methods share the same first-wins rule.
   */
  override fun <T : Any> set(key: DataKey<T>, data: T?) = lazy(key) { data }

  override fun <T : Any> lazy(key: DataKey<T>, data: () -> T?) {
    // The first provider to set a key wins. lazyNull also claims the key, so later providers are
    // blocked even though its value is null.
    this.data.putIfAbsent(key.getName(), data)
  }

  override fun <T : Any> lazyNull(key: DataKey<T>) = lazy(key) { null }

  /**
   * The supplier runs on every lookup. The result is null for unknown ids and for keys set to
   * null.
   */
  fun getData(dataId: String): Any? = data[dataId]?.invoke()
}
