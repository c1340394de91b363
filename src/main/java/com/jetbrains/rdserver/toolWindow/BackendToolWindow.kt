/*
 * Server-side tool window for one client's project session: it implements ToolWindowEx by reading
 * position, title, visibility and options from a BeToolWindow model, and it sends show, hide,
 * activate and remove to the backend tool window manager under the session's client id. The
 * factory builds content lazily, the first time the content manager is requested. init() runs once
 * to apply the factory's availability, call its init and start its manage coroutine. Many setters
 * do nothing, so anchor, type, split mode and stripe title come only from the model or from
 * constants. The content manager and the manage coroutine both end with the window's disposable.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId.Companion.withClientId
import com.intellij.codeWithMe.asContextElement
import com.intellij.ide.impl.ContentManagerWatcher
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowContentUiType
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ToolWindowType
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.impl.InternalDecorator
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerListener
import com.intellij.util.cancelOnDispose
import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.StatusText
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.toolWindows.toIdeaAnchor
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.valueOrDefault
import kotlinx.coroutines.launch
import java.awt.Rectangle
import java.awt.event.InputEvent
import java.util.function.Supplier
import javax.swing.Icon
import javax.swing.JComponent

class BackendToolWindow(
  private val _id: String,
  val session: ClientProjectSession,
  private val _model: BeToolWindow,
  private val toolWindowFactory: ToolWindowFactory?,
  private val lifetime: Lifetime,
) : ToolWindowEx {
  /**
   * Root of this window's disposal: isDisposed checks it, the content manager is registered under
   * it, and the factory's manage coroutine is cancelled on it.
   */
  private val _disposable = Disposer.newDisposable()
  private val _contentManager = BackendContentManager(this)
  private val _decorator = BackendToolwindowHeaderDecorator(this)

  private var _available = true
  private var _icon: Icon? = null
  private var _iconModel: IconModel? = null
  private var _initialized = false
  /**
   * Set before the factory is called, so that a nested getContentManager call made during
   * createToolWindowContent does not start creation a second time.
   */
  private var _contentCreated = false

  private var additionalGearActions: ActionGroup? = null

  internal var titleActions: List<AnAction>? = null

  override fun getId(): String = _id

  override fun getDisposable(): Disposable = _disposable

  override fun getProject(): Project = session.project

  override fun isDisposed(): Boolean = Disposer.isDisposed(_disposable)

  override fun getComponent(): JComponent = _contentManager.component

  /**
   * Asking for the content manager makes the factory create its content;
   * getContentManagerIfCreated does not, and returns null until that has happened.
   */
  override fun getContentManager(): ContentManager {
    createContentIfNeeded()
    return _contentManager
  }

  override fun getContentManagerIfCreated(): ContentManager? {
    return if (_contentCreated) {
      _contentManager
    }
    else {
      null
    }
  }

  override fun getDecorator(): InternalDecorator = _decorator

  override fun getDecoration(): ToolWindowEx.ToolWindowDecoration =
    ToolWindowEx.ToolWindowDecoration(_icon, additionalGearActions)

  /**
   * Goes through the contentManager property, so reading the empty text also creates the factory
   * content.
   */
  override fun getEmptyText(): StatusText? =
    (contentManager.component as ComponentWithEmptyText).emptyText

  override fun getAnchor(): ToolWindowAnchor = _model.position.toIdeaAnchor()

  /**
   * Does nothing; the anchor always comes from the model's position.
   */
  override fun setAnchor(anchor: ToolWindowAnchor, runnable: Runnable?) {
  }

  override fun canCloseContents(): Boolean = _model.canCloseContents

  override fun isSplitMode(): Boolean = _model.sideTool

  override fun setSplitMode(value: Boolean, runnable: Runnable?) {
  }

  override fun getReady(requestor: Any): ActionCallback {
    return ActionCallback.DONE
  }

  /**
   * A model state that has no value counts as Hidden, so the window is visible only once the model
   * reports some other state.
   */
  override fun isVisible(): Boolean =
    _model.state.valueOrDefault(BeToolWindowState.Hidden) != BeToolWindowState.Hidden

  /**
   * When hidden, this answers false without asking the manager; otherwise the manager is queried
   * under the session's client id, so the answer is for this client.
   */
  override fun isActive(): Boolean {
    return if (!isVisible) {
      false
    }
    else {
      withClientId(session.clientId) {
        toolWindowManager.isActiveToolWindow(id)
      }
    }
  }

  /**
   * The forced flag is not passed on; only the runnable and autoFocusContents reach the manager.
   */
  override fun activate(runnable: Runnable?, autoFocusContents: Boolean, forced: Boolean) {
    withClientId(session.clientId) {
      toolWindowManager.activateToolWindow(id, runnable, autoFocusContents)
    }
  }

  /**
   * The runnable is queued with invokeLater after the show request, not run synchronously.
   */
  override fun show(runnable: Runnable?) {
    withClientId(session.clientId) {
      toolWindowManager.showToolWindow(id)
    }

    callLater(runnable)
  }

  override fun hide(runnable: Runnable?) {
    withClientId(session.clientId) {
      toolWindowManager.hideToolWindow(id, false)
    }

    callLater(runnable)
  }

  override fun remove() {
    withClientId(session.clientId) {
      toolWindowManager.unregisterToolWindow(id)
    }
  }

  override fun isAutoHide(): Boolean = false

  override fun setAutoHide(value: Boolean) {
  }

  override fun getType(): ToolWindowType = ToolWindowType.DOCKED

  override fun setType(type: ToolWindowType, runnable: Runnable?) {
  }

  override fun getInternalType(): ToolWindowType = ToolWindowType.DOCKED

  override fun getIcon(): Icon? = _icon

  /**
   * Setting the same icon again keeps the cached icon model; a different icon clears it so
   * getIconModel rebuilds it from the new icon.
   */
  override fun setIcon(icon: Icon) {
    if (icon == _icon) {
      return
    }

    _icon = icon
    _iconModel = null
  }

  // The model is built lazily from the current icon and reset whenever the icon changes.
  fun getIconModel(): IconModel? =
    if (_iconModel != null) {
      _iconModel
    }
    else {
      _icon?.let {
        _iconModel = it.toModel()
      }

      _iconModel
    }

  /**
   * The title is the display name of the selected content, so reading it also creates the content;
   * it is null when nothing is selected.
   */
  override fun getTitle(): String? =
    contentManager.selectedContent?.displayName

  override fun setTitle(title: String?) {
  }

  override fun getStripeTitle(): String = _model.title.text.value

  /**
   * The supplier reads stripeTitle each time it is called, so it follows later changes to the
   * model's title text.
   */
  override fun getStripeTitleProvider(): Supplier<String> =
    Supplier { stripeTitle }

  override fun setStripeTitle(title: String) {
  }

  override fun setStripeTitleProvider(title: Supplier<String>) {
  }

  override fun isAvailable(): Boolean = _available

  override fun setAvailable(value: Boolean) {
    setAvailable(value, null)
  }

  /**
   * Only a change from available to unavailable hides the window; the runnable is still queued
   * later even when the value did not change.
   */
  override fun setAvailable(value: Boolean, runnable: Runnable?) {
    if (_available != value) {
      _available = value
      if (!value) {
        toolWindowManager.hideToolWindow(id, false)
      }
    }

    callLater(runnable)
  }

  override fun setContentUiType(type: ToolWindowContentUiType, runnable: Runnable?) {
  }

  override fun setDefaultContentUiType(type: ToolWindowContentUiType) {
  }

  override fun getContentUiType(): ToolWindowContentUiType =
    ToolWindowContentUiType.TABBED

  override fun installWatcher(contentManager: ContentManager) {
    ContentManagerWatcher.watchContentManager(this, contentManager)
  }

  override fun addContentManagerListener(listener: ContentManagerListener) {
    _contentManager.addContentManagerListener(listener)
  }

  override fun setDefaultState(anchor: ToolWindowAnchor?, type: ToolWindowType?, floatingBounds: Rectangle?) {
  }

  override fun setToHideOnEmptyContent(hideOnEmpty: Boolean) {
  }

  /**
   * When the manager has no host window for this id, the stripe button counts as shown.
   */
  override fun isShowStripeButton(): Boolean =
    toolWindowManager.getHostToolWindow(id)?.isShowStripeButton ?: true

  override fun setShowStripeButton(value: Boolean) {
  }

  override fun showContentPopup(inputEvent: InputEvent) {
  }

  override fun setTitleActions(actions: List<AnAction>) {
    titleActions = actions
  }

  override fun stretchWidth(value: Int) {
  }

  override fun stretchHeight(value: Int) {
  }

  override fun setAdditionalGearActions(additionalGearActions: ActionGroup?) {
    this.additionalGearActions = additionalGearActions
  }

  /**
   * Replaces the west group's actions instead of adding to them.
   */
  override fun setTabActions(vararg actions: AnAction) {
    westActionGroup.removeAll()
    westActionGroup.addAll(*actions)
  }

  override fun setTabDoubleClickActions(actions: List<AnAction>) {
  }


  /**
   * Looked up on every access and cast to the backend manager; each call in this class that goes
   * to a manager goes through it.
   */
  private val toolWindowManager: BackendServerToolWindowManager
    get() = ToolWindowManager.getInstance(project) as BackendServerToolWindowManager

  /**
   * Repeat calls return early. Availability is applied before the factory's init, so a factory
   * that reports false has the window hidden first. The manage coroutine runs in the lifetime's
   * scope with the client id as context and stops at whichever comes first, the end of that
   * lifetime or the window's disposal.
   */
  internal fun init() {
    if (_initialized) {
      return
    }

    _initialized = true

    if (toolWindowFactory != null) {
      withClientId(session.clientId) {
        setAvailable(toolWindowFactory.shouldBeAvailable(project))
        toolWindowFactory.init(this)
        lifetime.coroutineScope.launch(session.clientId.asContextElement()) {
          toolWindowFactory.manage(this@BackendToolWindow, toolWindowManager)
        }.cancelOnDispose(disposable)
      }
    }
  }

  /**
   * Registering the content manager ties its disposal to the window's. Adding its component puts
   * the contents inside the header decorator.
   */
  init {
    Disposer.register(_disposable, _contentManager)

    _decorator.add(component)
  }

  /**
   * Declared after the init block, so it is initialized after that block has run; the init block
   * does not use it.
   */
  internal val westActionGroup = DefaultActionGroup()

  /**
   * With no factory the flag is still set, so the content manager stays empty and is not offered
   * to a factory later.
   */
  internal fun createContentIfNeeded() {
    if (!_contentCreated) {
      _contentCreated = true
      toolWindowFactory?.let {
        withClientId(session.clientId) {
          it.createToolWindowContent(project, this)
        }
      }
    }
  }

  /**
   * A null runnable is ignored; any other runnable runs later on the event dispatch thread through
   * invokeLater.
   */
  private fun callLater(runnable: Runnable?) {
    runnable?.run {
      ApplicationManager.getApplication().invokeLater(this)
    }
  }
}
