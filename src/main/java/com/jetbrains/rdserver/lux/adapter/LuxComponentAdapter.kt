/*
 * Presents an AWT Window to a remote client through an LxPanel model. The constructor subscribes
 * to the model's position, size, events, visibility and graphics configuration and applies each to
 * the window, while the send methods and setVisible write the window's state back into the model.
 * A shared reentrancy flag stops a change that came from the client from being echoed straight
 * back to it. Drawing reaches the client only after bindTo attaches a graphics adapter from a host
 * connection; the binding ends with either side's lifetime, and unbound drawing goes to a 1x1
 * image. The file-level suppression permits the sun.awt import used to set the window's graphics
 * configuration.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.jetbrains.rdserver.lux.adapter

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.platform.impl.toolkit.IdeGraphicsEnvironment
import com.intellij.platform.impl.toolkit.IdeKeyboardFocusManagerPeer
import com.intellij.platform.impl.toolkit.IdeMouseInfoPeer
import com.intellij.util.ui.ImageUtil
import com.jetbrains.rd.ide.model.LxEvent
import com.jetbrains.rd.ide.model.LxKeyEvent
import com.jetbrains.rd.ide.model.LxLocalComponent
import com.jetbrains.rd.ide.model.LxLocalComponentId
import com.jetbrains.rd.ide.model.LxMouseEvent
import com.jetbrains.rd.ide.model.LxMouseEventType
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.platform.codeWithMe.lux.toLx
import com.jetbrains.rd.platform.codeWithMe.lux.fromLxInt
import com.jetbrains.rd.ui.bindable.views.listControl.utils.pathToRoot
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.intersect
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rdserver.lux.awt.graphics.LuxGraphicsConfiguration
import com.jetbrains.rdserver.lux.local.LuxBackendLocalBindingManager
import com.jetbrains.rdserver.lux.services.LuxHostConnection
import com.jetbrains.rdserver.lux.services.LuxHostService
import com.jetbrains.rdserver.lux.util.UnattendedHostEventHelper
import com.jetbrains.rdserver.lux.util.fromModel

import java.awt.Color
import java.awt.Component
import java.awt.Container
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Font
import java.awt.FontMetrics
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.GraphicsConfiguration
import java.awt.Image
import java.awt.KeyboardFocusManager
import java.awt.Point
import java.awt.Window
import java.awt.event.ComponentEvent
import java.awt.event.FocusEvent
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.awt.image.ColorModel
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener
import java.util.function.Consumer

import javax.swing.RootPaneContainer
import javax.swing.SwingUtilities

import sun.awt.AWTAccessor

/**
 * Class for manipulating [Component] as a client [LxPanel]
 */
abstract class LuxComponentAdapter protected constructor(
  outerLifetime: Lifetime,
  protected val model: LxPanel,
  val window: Window,
) {
  /**
   * Regular logger for warnings, errors and trace messages about this adapter.
   */
  protected val logger = Logger.getInstance(LuxComponentAdapter::class.java)
  /**
   * Separate logger whose category ends with this class name; when its trace level is on, the code
   * logs a Throwable so the call stack of binds, sends and configuration changes is recorded.
   */
  protected val paranoidLogger = Logger.getInstance(decryptString(-375711822, 375717418, 122368288939185L.toInt()) + LuxComponentAdapter::class.java.name)

  /**
   * True between notifyLayoutStarts and notifyLayoutFinish; while set, repaint does nothing and
   * runOrQueueAfterLayout defers work.
   */
  private var isInLayout = false
  /**
   * Actions deferred during layout, run in insertion order and then cleared by notifyLayoutFinish.
   */
  private val afterLayoutActions = mutableListOf<() -> Unit>()

  /**
   * Shared by every method that copies state between the window and the model; while one holds it,
   * a nested call from listeners reacting to the same change returns early instead of sending the
   * value back.
   */
  private var reenterLock = false

  /**
   * Owns every model subscription made in init; ending it ends them all and, through
   * onTermination, runs dispose.
   */
  val lifetime = outerLifetime.createNested()
  /**
   * Lifetime of the current binding, nested in both this adapter's lifetime and the connection's;
   * null while unbound.
   */
  private var bindingLifetime: LifetimeDefinition? = null

  /**
   * Disposable view of the same lifetime, for platform APIs that take a Disposable.
   */
  val disposable = lifetime.createNestedDisposable()

  /**
   * Registration with the host service is tied to this adapter's lifetime, so it is dropped when
   * the adapter terminates.
   */
  val luxId = LuxHostService.getInstance().register(lifetime, this)

  /**
   * Non-null exactly while bound; isBound, session and every drawing method depend on it.
   */
  private var graphicsAdapter: LuxGraphicsAdapter? = null

  /**
   * Last MOUSE_PRESSED event produced from client input, handed to the conversion of later Dragged
   * events.
   */
  private var lastMousePressedEvent: MouseEvent? = null

  init {
    if (logger.isTraceEnabled) logger.trace(decryptString(-375711824, -375698253, 122368288939185L.toInt()) + this)
    if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())

    // Any termination of the lifetime, including one started by the outer lifetime, reaches
    // dispose and so also restores focus.
    lifetime.onTermination {
      dispose()
    }

    // Client-side position changes move the window through receivePosition.
    model.position.advise(lifetime) {
      if (logger.isTraceEnabled) logger.trace(decryptString(-589305505, -589332215, 86922137444980L.toInt()) + it + decryptString(-589305501, 589328871, 86922137444980L.toInt()) + model.location)
      receivePosition(it.fromLxInt())
    }

    model.size.advise(lifetime) {
      if (logger.isTraceEnabled) logger.trace(decryptString(771659752, -771667284, 15568484785345L.toInt()) + it + decryptString(771659734, -771682478, 15568484785345L.toInt()) + model.location)
      receiveSize(it.width, it.height)
    }

    model.events.advise(lifetime) {
      if (logger.isTraceEnabled) logger.trace(decryptString(662280457, 662304476, 49009209528865L.toInt()) + it + decryptString(662280502, -662306382, 49009209528865L.toInt()) + model.location)
      receiveEvent(it)
    }

    model.visible.advise(lifetime) {
      if (logger.isTraceEnabled) logger.trace(decryptString(1840788487, -1840797291, 92898301837104L.toInt()) + it + decryptString(1840788519, -1840796509, 92898301837104L.toInt()) + model.location)
      receiveVisibilityChange(it)
    }

    // Only a converted configuration that is a LuxGraphicsConfiguration is applied;
    // setGraphicsConfiguration ignores any other value and does nothing while unbound.
    model.graphicsConfiguration.advise(lifetime) { remoteGc ->
      setGraphicsConfiguration(remoteGc.fromModel())
    }

    // Gives the client a callback that repaints this window on demand.
    model.requestRepaint.set {
      if (logger.isTraceEnabled) logger.trace(decryptString(1446464558, 1446453536, 67184726935320L.toInt()))
      repaint()
    }

    trackInputLocation()
  }

  /**
   * The Swing content pane when the window has one, otherwise the window itself; sizes are
   * measured and applied here.
   */
  protected val contentPane: Container
    get() = (window as? RootPaneContainer)?.contentPane ?: window

  val isBound: Boolean get() = graphicsAdapter != null
  /**
   * Null while unbound, which receiveEvent treats as an error.
   */
  val session: ClientAppSession?
    get() = graphicsAdapter?.connection?.session

  /**
   * Applies client visibility under the reentrancy lock, so the window listeners it triggers do
   * not call setVisible back into the model. A repaint is requested only when becoming visible
   * while bound.
   */
  private fun receiveVisibilityChange(v: Boolean) {
    if (reenterLock) return
    reenterLock = true
    try {
      window.isVisible = v
      if (v && isBound) {
        window.repaint()
      }
    } finally {
      reenterLock = false
    }
  }

  /**
   * Subclasses may wrap action and return true to make receiveEvent return a key event to the
   * client as unprocessed; this base version just runs it and returns false.
   */
  protected open fun runWithKeyEventCatching(action: () -> Unit): Boolean {
    action()
    return false
  }

  /**
   * Converts a client event to an AWT event and dispatches it to the window. Events that arrive
   * while unbound are logged and dropped.
   */
  private fun receiveEvent(event: LxEvent) {
    val session = session
    if (session == null) {
      logger.error(decryptString(-2014309599, 2014286283, 43028996675630L.toInt()) + event + decryptString(-2014309600, 2014307752, 43028996675630L.toInt()) + this)
      return
    }

    // Runs under the client's id so the dispatched event is attributed to that client. A Dragged
    // event gets the last pressed event as context; every other event gets null.
    val viaKeyHandlerHasShown = runWithKeyEventCatching {
      val isDragged = event is LxMouseEvent && event.type == LxMouseEventType.Dragged
      val awtEvent = ClientId.withClientId(session.clientId) {
        UnattendedHostEventHelper.convertAndDispatchLxEvent(
          session,
          event,
          window,
          if (isDragged) lastMousePressedEvent else null
        )
      }

      // Only presses are remembered; releases and other events leave the stored press in place for
      // the drags that follow.
      if (awtEvent?.id == MouseEvent.MOUSE_PRESSED) {
        lastMousePressedEvent = awtEvent as MouseEvent
      }
    }

    // With the base runWithKeyEventCatching this always returns, so key events are forwarded only
    // when a subclass reports true.
    if (!viaKeyHandlerHasShown) return

    if (event is LxKeyEvent) {
      model.unprocessedKeyEvents.fire(event)
    }
  }

  /**
   * Moves the window to the client's position.
   */
  private fun receivePosition(p: Point) {
    // Skips a no-op move only while showing; a hidden window still gets its location set, but
    // without a COMPONENT_MOVED event. For example, a showing window at (10, 20) ignores (10, 20).
    if (window.isShowing && window.location == p) return

    if (reenterLock) return
    reenterLock = true

    try {
      window.location = p

      // send ComponentMoved event only if showing
      if (window.isShowing) {
        val componentMoved = ComponentEvent(window, ComponentEvent.COMPONENT_MOVED)
        IdeEventQueue.getInstance().dispatchEvent(componentMoved)
        window.repaint()
      }
    } finally {
      reenterLock = false
    }
  }

  /**
   * Resizes the window to the client's size.
   */
  protected open fun receiveSize(width: Int, height: Int) {
    val size = Dimension(width, height)
    // Non-positive sizes are ignored, for example (0, 300) or (400, -1).
    if (width <= 0) return
    if (height <= 0) return
    // Compared against the content pane, the same measure that sendSizeToClientIfNeeded reports,
    // so a size the client echoes back does not trigger another resize.
    if (contentPane.size == size) return

    if (reenterLock) return
    reenterLock = true

    try {
      // Both preferred sizes and the actual size are set so the next layout pass keeps them;
      // validate lays the window out before it is repainted.
      contentPane.preferredSize = size
      window.preferredSize = size
      window.size = size
      window.validate()
      window.repaint()
    } finally {
      reenterLock = false
    }
  }

  /**
   * Publishes the window's location to the model unless a receive is in progress or the window is
   * not showing.
   */
  fun sendPositionToClientIfNeeded() {
    if (reenterLock) return
    reenterLock = true
    try {
      if (!window.isShowing) {
        return
      }

      val location = window.location
      val locationFLx = location.toLx()
      if (logger.isTraceEnabled) logger.trace(decryptString(-76415566, -76439114, 12644460148414L.toInt()) + model.position.valueOrNull + decryptString(-76415563, 76418085, 12644460148414L.toInt()) + locationFLx + decryptString(-76415564, -76431371, 12644460148414L.toInt()) + model.location)
      if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())
      model.position.set(locationFLx)
    }
    finally {
      reenterLock = false
    }
  }

  /**
   * Publishes initialSize, or the content pane size when that is null, as the model's preferred
   * size.
   */
  open fun sendSizeToClientIfNeeded(initialSize: Dimension?) {
    if (reenterLock) return
    reenterLock = true
    try {
      val previous = model.size.valueOrNull
      val current = initialSize ?: contentPane.size
      // Compared with the model's size, the last size the client reported. If none has been
      // reported, previous is null and the first comparison fails, so the value is always sent.
      if (previous?.width == current.width && previous.height == current.height) return

      // Revalidating before sending makes the layout match the size being published.
      if (window.isShowing) {
        window.revalidate()
      }

      if (logger.isTraceEnabled) logger.trace(decryptString(2072032630, 2072044373, 87224418795135L.toInt()) + model.preferredSize.valueOrNull + decryptString(2072032631, 2072028423, 87224418795135L.toInt()) + current.toLx() + decryptString(2072032616, -2072039956, 87224418795135L.toInt()) + model.location)
      if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())
      model.preferredSize.set(current.toLx())
    }
    finally {
      reenterLock = false
    }
  }

  /**
   * Attaches this adapter to a connection so drawing and local components reach that client.
   * Calling it while already bound logs a warning and does nothing.
   */
  fun bindTo(connection: LuxHostConnection) {
    if (logger.isTraceEnabled) logger.trace(decryptString(562939617, -562933763, 129239297953268L.toInt()) + this + decryptString(562939616, 562937987, 129239297953268L.toInt()) + connection)
    if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())
    if (isBound) {
      logger.warn(decryptString(562939623, -562945951, 129239297953268L.toInt()))
      return
    }

    // Geometry is sent before the graphics adapter exists so the client already knows where and
    // how big the panel is.
    if (window.isShowing) {
      sendPositionToClientIfNeeded()
      sendSizeToClientIfNeeded(window.size)
    }

    // The binding ends when either this adapter or the connection terminates.
    val lifetimeDef = LifetimeDefinition(lifetime.intersect(connection.lifetime))
    // The first block runs only if the lifetime is still alive; the second runs on its termination
    // and resets every binding field, which is what makes isBound false again.
    lifetimeDef.bracketIfAlive(
      {
        graphicsAdapter = connection.bindAdapter(lifetimeDef, this, model)
        LuxBackendLocalBindingManager.bindLocalComponentsIfNeeded(lifetimeDef, this)
      },
      {
        graphicsAdapter?.dispose()
        graphicsAdapter = null
        bindingLifetime = null
      }
    )

    bindingLifetime = lifetimeDef

    // Now that an adapter exists, picks the configuration of the screen area the window covers,
    // then paints the first frame.
    guessInitialGraphicsConfiguration()
    repaint()
  }

  /**
   * Ending the binding lifetime runs the cleanup registered in bindTo. Calling it while unbound
   * only logs a warning.
   */
  fun unbind() {
    if (logger.isTraceEnabled) logger.trace(decryptString(842979097, -842988773, 104285257931787L.toInt()) + this)
    if (!isBound) {
      logger.warn(decryptString(842979098, 842972981, 104285257931787L.toInt()))
      return
    }

    bindingLifetime?.terminate()
  }

  /**
   * Unbound callers get a fresh 1x1 image instead of null, so code asking for a buffer or graphics
   * can always draw, though nothing reaches the client.
   */
  val imageProxy: Image get() = graphicsAdapter?.backBuffer ?: createMockBuffer()

  val graphicsConfiguration
    get() = window.graphicsConfiguration

  val colorModel: ColorModel
    get() = window.graphicsConfiguration.colorModel

  fun getGraphics(): Graphics2D = graphicsAdapter?.createGraphics() ?: createMockBuffer().createGraphics()

  /**
   * Null while unbound.
   */
  fun getFontMetrics(font: Font): FontMetrics? = graphicsAdapter?.getFontMetrics(font)

  fun setForeground(c: Color) {
    graphicsAdapter?.setColor(c)
  }

  fun setBackground(c: Color) {
    graphicsAdapter?.setBackground(c)
  }

  fun setFont(f: Font) {
    graphicsAdapter?.setFont(f)
  }

  /**
   * Ends the lifetime, which releases the binding and every model subscription, then moves focus
   * out of this window if it held it.
   */
  fun dispose() {
    if (logger.isTraceEnabled) logger.trace(decryptString(-1057267202, 1057275228, 28352136391395L.toInt()) + this)
    lifetime.terminate()
    restoreFocus()
  }

  /**
   * Asks for default focus if the window or any component inside it owns focus; otherwise leaves
   * focus alone.
   */
  private fun restoreFocus() {
    val focusManager = IdeFocusManager.getGlobalInstance()
    if (window.isFocusOwner) {
      focusManager.requestDefaultFocus(false)
      return
    }

    val globalFocusOwner = focusManager.focusOwner
    if (globalFocusOwner == null) {
      return
    }

    // Walks from the focus owner up through its parents, so a focused child anywhere in this
    // window counts.
    val focusIsInHostedComponent = pathToRoot(globalFocusOwner).any { it == window }
    if (focusIsInHostedComponent) {
      focusManager.requestDefaultFocus(false)
    }
  }

  /**
   * Picks the configuration matching the window's bounds at its current location.
   */
  private fun guessInitialGraphicsConfiguration() {
    val r = window.bounds
    r.location = locationOnScreen

    val env = IdeGraphicsEnvironment.getInstance()
    val gcForWindow = env.findGraphicsConfigurationFor(r)

    setGraphicsConfiguration(gcForWindow)
  }

  /**
   * Returns true only when the configuration actually changed: bound, non-null, a
   * LuxGraphicsConfiguration and different from the window's current one.
   */
  fun setGraphicsConfiguration(gc: GraphicsConfiguration?): Boolean {
    val adapter = graphicsAdapter ?: return false
    if (gc == null) return false
    if (gc !is LuxGraphicsConfiguration) return false
    if (gc == window.graphicsConfiguration) return false

    if (logger.isTraceEnabled) logger.trace(decryptString(1428846053, -1428821535, 18196347600638L.toInt()) + this + decryptString(1428846052, -1428848563, 18196347600638L.toInt()) + gc)
    if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())

    // The window's configuration is set through the JDK's internal accessor; the graphics adapter
    // is then switched to the same configuration so both draw alike.
    AWTAccessor.getComponentAccessor().setGraphicsConfiguration(window, gc)
    adapter.setGraphicsConfiguration(gc)
    if (window.isVisible) {
      window.repaint()
    }
    repaint()
    return true
  }

  /**
   * Showing the window binds it first when possible, so the repaint at the end can reach the
   * client.
   */
  fun setVisible(v: Boolean) {
    if (v && !isBound) {
      LuxHostService.getInstance().bindIfPossible(this)
    }

    // Nothing to do when both the window and the model already agree; an unset model value counts
    // as false, so hiding a hidden window before any value was sent returns here.
    if (v == window.isVisible && v == model.visible.valueOrDefault(false)) {
      return
    }

    if (logger.isTraceEnabled) logger.trace(decryptString(-555824171, 555831649, 12700774105292L.toInt()) + model.visible.valueOrNull + decryptString(-555824188, -555820108, 12700774105292L.toInt()) + v + decryptString(-555824165, 555832159, 12700774105292L.toInt()) + model.location)
    if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())

    window.isVisible = v

    // The model is updated under the lock so the advise in init does not apply the same value to
    // the window again; if a receive already holds the lock, the model is left unchanged.
    if (!reenterLock) {
      reenterLock = true
      try {
        model.visible.set(v)
      } finally {
        reenterLock = false
      }
    }

    if (v) {
      repaint()
    }
  }

  /**
   * Moves keyboard focus to lightweightChild with this window as the containing window. Returns
   * true at once if the child already has focus.
   */
  fun requestFocus(
    lightweightChild: Component, temporary: Boolean,
    focusedWindowChangeAllowed: Boolean, time: Long, cause: FocusEvent.Cause
  ): Boolean {
    val currentFocus = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner
    if (currentFocus == lightweightChild) return true
    return IdeKeyboardFocusManagerPeer.deliverFocus(
      currentFocus,
      lightweightChild,
      window,
      temporary,
      focusedWindowChangeAllowed,
      time,
      cause
    )
  }

  /**
   * Paints the whole window into the adapter and flushes it to the client; nothing happens during
   * layout or while unbound.
   */
  fun repaint() {
    if (isInLayout) return

    if (!isBound) return

    paint(graphicsAdapter?.createGraphics())

    graphicsAdapter?.flush()
  }

  /**
   * Sends the cursor of the component under the mouse, or the default cursor when there is no
   * component or it has no cursor.
   */
  fun updateCursor() {
    val component = IdeMouseInfoPeer.getComponentUnderCursor()

    model.cursor.set(
      component?.cursor?.toLx() ?: Cursor.getDefaultCursor().toLx()
    )
  }

  /**
   * Both draw the window's full component tree into the given graphics.
   */
  fun paint(g: Graphics?) = window.paint(g)
  fun print(g: Graphics?) = window.print(g)

  fun flush() {
    graphicsAdapter?.flush()
  }

  val locationOnScreen get() = window.location
  val minimumSize get() = window.size

  /**
   * Must be paired with notifyLayoutFinish, or repaints and queued actions stay suspended.
   */
  fun notifyLayoutStarts() {
    isInLayout = true
  }

  /**
   * Ends the layout phase, runs the deferred actions, then repaints the window if it is visible.
   */
  fun notifyLayoutFinish() {
    isInLayout = false
    // isInLayout is reset first, so an action that calls runOrQueueAfterLayout runs its runnable
    // at once instead of adding to the list being iterated.
    afterLayoutActions.forEach { fn -> fn() }
    afterLayoutActions.clear()

    if (!window.isVisible) return

    window.repaint()
  }

  fun runOrQueueAfterLayout(runnable: () -> Unit) {
    if (!isInLayout) {
      runnable()
      return
    }

    afterLayoutActions.add(runnable)
  }

  /**
   * Registers a local component model under a new id; the entry is removed from the model when the
   * given lifetime ends.
   */
  fun addLocalComponent(lifetime: Lifetime, localComponentModel: LxLocalComponent): LxLocalComponentId {
    // The counter lives in the companion, so ids grow across every adapter instance, not just this
    // one.
    val id = LxLocalComponentId(localComponentCounter++)

    model.localComponents.addUnique(lifetime, id, localComponentModel)
    if (logger.isTraceEnabled) logger.trace(decryptString(-875287248, 875285643, 29176588133907L.toInt()) + localComponentModel.javaClass.name + decryptString(-875287247, -875268056, 29176588133907L.toInt()) + id + decryptString(-875287287, 875288736, 29176588133907L.toInt()) + this)

    return id
  }

  private fun trackInputLocation() {
    trackFocusedComponentInWindow(window, lifetime, object : Consumer<Component?> {
      override fun accept(component: Component?) = Unit
    })
  }

  /**
   * Reports, on every focus manager property change, the focus owner if it lies inside window,
   * otherwise null. When the lifetime ends the listener is removed and null is reported once more.
   */
  private fun trackFocusedComponentInWindow(window: Window, lifetime: Lifetime, listener: Consumer<Component?>) {
    val focusManager: KeyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager()
    val focusManagerListener = object : PropertyChangeListener {
      override fun propertyChange(evt: PropertyChangeEvent) {
        val focusOwner = focusManager.focusOwner
        listener.accept(if (focusOwner != null && SwingUtilities.isDescendingFrom(focusOwner, window)) focusOwner else null)
      }
    }
    lifetime.bracketIfAlive({ focusManager.addPropertyChangeListener(focusManagerListener) }) {
      focusManager.removePropertyChangeListener(focusManagerListener)
      listener.accept(null)
    }
  }

  /**
   * Zero while unbound.
   */
  fun drawOperationsCollected(): Int = graphicsAdapter?.drawOperationsCollected() ?: 0
  fun clearDrawOperations() = graphicsAdapter?.clear()

  /**
   * A 1x1 RGB image from the window's configuration, made new on each call.
   */
  private fun createMockBuffer(): BufferedImage = ImageUtil.createImage(graphicsConfiguration, 1, 1, BufferedImage.TYPE_INT_RGB)

  override fun toString(): String {
    val isBoundStr = if (isBound) decryptString(676743839, 676756926, 91031155081663L.toInt()) else decryptString(676743824, 676738177, 91031155081663L.toInt())
    val className = this.javaClass.simpleName
    val windowName = window.javaClass.simpleName
    return className + "" + isBoundStr + decryptString(676743825, -676752495, 91031155081663L.toInt()) + luxId + decryptString(676743826, -676729708, 91031155081663L.toInt()) + windowName + ""
  }

  companion object {
    /**
     * Shared by all instances for addLocalComponent ids.
     */
    private var localComponentCounter: Int = 0

    /**
     * Holds the decoded-once segments from init; stringCache holds the fully decoded strings per
     * index, filled lazily by decryptString.
     */
    private val stringTable: Array<String?>
    private val stringCache: Array<String?>

    /**
     * Fills up to 51 entries by reading two data blocks in turn. Each segment's length comes from
     * the character right after the previous segment, and the two blocks start with their own
     * first length and mask.
     */
    init {
      val strings = arrayOfNulls<String>(51)
      var count = 0
      var data = ""
      var dataLength = data.length
      var segmentLength = 13
      var mask = 97
      var lastBlock = false
      var position = -1
      while (true) {
        position++
        val chars = data.substring(position, position + segmentLength).toCharArray()
        // Each character is XORed with the mask combined with a salt that cycles every seven
        // positions.
        for (index in chars.indices) {
          val salt = when (index % 7) {
            0 -> 4
            1 -> 109
            2 -> 40
            3 -> 46
            4 -> 66
            5 -> 74
            else -> 35
          }
          chars[index] = (chars[index].code xor (mask xor salt)).toChar()
        }
        strings[count++] = String(chars).intern()
        position += segmentLength
        // If data remains, the next character gives the next segment length; otherwise the loop
        // moves to the second block or stops after it.
        if (position < dataLength) {
          segmentLength = data[position].code
          continue
        }
        if (lastBlock) break
        data = ""
        dataLength = data.length
        segmentLength = 15
        position = -1
        mask = 108
        lastBlock = true
      }
      stringTable = strings
      stringCache = arrayOfNulls(51)
    }

    // Decodes an entry of the string table on first use and caches it
    private fun decryptString(id: Int, seed: Int, key: Int): String {
      // id and key are folded with a constant and masked to 16 bits; the result must fall below
      // 51, the size of both tables, or the array access fails.
      val index = (id xor key xor 0xffffcb07.toInt()) and 0xffff
      if (stringCache[index] == null) {
        val chars = stringTable[index]!!.toCharArray()
        // The starting offset is chosen by the low byte of the entry's first character through a
        // fixed table of 256 values.
        val shift = when (chars[0].code and 0xff) {
          0 -> 114
          1 -> 233
          2 -> 35
          3 -> 136
          4 -> 46
          5 -> 104
          6 -> 86
          7 -> 95
          8 -> 155
          9 -> 100
          10 -> 36
          11 -> 137
          12 -> 250
          13 -> 8
          14 -> 73
          15 -> 6
          16 -> 157
          17 -> 98
          18 -> 26
          19 -> 135
          20 -> 150
          21 -> 4
          22 -> 189
          23 -> 105
          24 -> 22
          25 -> 181
          26 -> 123
          27 -> 128
          28 -> 219
          29 -> 130
          30 -> 218
          31 -> 61
          32 -> 221
          33 -> 234
          34 -> 108
          35 -> 133
          36 -> 244
          37 -> 23
          38 -> 158
          39 -> 32
          40 -> 54
          41 -> 68
          42 -> 191
          43 -> 144
          44 -> 134
          45 -> 75
          46 -> 231
          47 -> 97
          48 -> 17
          49 -> 91
          50 -> 140
          51 -> 241
          52 -> 127
          53 -> 47
          54 -> 39
          55 -> 19
          56 -> 112
          57 -> 56
          58 -> 161
          59 -> 51
          60 -> 176
          61 -> 116
          62 -> 124
          63 -> 166
          64 -> 43
          65 -> 252
          66 -> 168
          67 -> 3
          68 -> 148
          69 -> 190
          70 -> 211
          71 -> 164
          72 -> 185
          73 -> 240
          74 -> 209
          75 -> 192
          76 -> 149
          77 -> 206
          78 -> 214
          79 -> 197
          80 -> 142
          81 -> 183
          82 -> 13
          83 -> 253
          84 -> 53
          85 -> 173
          86 -> 63
          87 -> 171
          88 -> 103
          89 -> 44
          90 -> 235
          91 -> 251
          92 -> 212
          93 -> 238
          94 -> 180
          95 -> 66
          96 -> 222
          97 -> 102
          98 -> 153
          99 -> 5
          100 -> 175
          101 -> 242
          102 -> 226
          103 -> 80
          104 -> 12
          105 -> 37
          106 -> 71
          107 -> 223
          108 -> 156
          109 -> 125
          110 -> 131
          111 -> 42
          112 -> 107
          113 -> 145
          114 -> 69
          115 -> 129
          116 -> 18
          117 -> 194
          118 -> 227
          119 -> 239
          120 -> 2
          121 -> 0
          122 -> 72
          123 -> 230
          124 -> 74
          125 -> 15
          126 -> 204
          127 -> 84
          128 -> 24
          129 -> 78
          130 -> 255
          131 -> 205
          132 -> 29
          133 -> 48
          134 -> 28
          135 -> 216
          136 -> 143
          137 -> 59
          138 -> 210
          139 -> 87
          140 -> 45
          141 -> 195
          142 -> 236
          143 -> 146
          144 -> 163
          145 -> 249
          146 -> 215
          147 -> 198
          148 -> 119
          149 -> 220
          150 -> 207
          151 -> 21
          152 -> 62
          153 -> 20
          154 -> 1
          155 -> 247
          156 -> 110
          157 -> 167
          158 -> 57
          159 -> 122
          160 -> 217
          161 -> 99
          162 -> 9
          163 -> 203
          164 -> 89
          165 -> 152
          166 -> 70
          167 -> 196
          168 -> 224
          169 -> 245
          170 -> 93
          171 -> 49
          172 -> 58
          173 -> 77
          174 -> 165
          175 -> 225
          176 -> 202
          177 -> 33
          178 -> 132
          179 -> 16
          180 -> 31
          181 -> 117
          182 -> 64
          183 -> 27
          184 -> 52
          185 -> 90
          186 -> 92
          187 -> 246
          188 -> 83
          189 -> 162
          190 -> 76
          191 -> 182
          192 -> 201
          193 -> 101
          194 -> 60
          195 -> 186
          196 -> 82
          197 -> 169
          198 -> 113
          199 -> 199
          200 -> 14
          201 -> 126
          202 -> 85
          203 -> 120
          204 -> 79
          205 -> 109
          206 -> 50
          207 -> 147
          208 -> 121
          209 -> 178
          210 -> 11
          211 -> 187
          212 -> 38
          213 -> 65
          214 -> 115
          215 -> 232
          216 -> 25
          217 -> 151
          218 -> 94
          219 -> 55
          220 -> 193
          221 -> 41
          222 -> 139
          223 -> 243
          224 -> 172
          225 -> 10
          226 -> 7
          227 -> 30
          228 -> 96
          229 -> 174
          230 -> 118
          231 -> 141
          232 -> 179
          233 -> 81
          234 -> 237
          235 -> 154
          236 -> 67
          237 -> 229
          238 -> 228
          239 -> 200
          240 -> 34
          241 -> 188
          242 -> 40
          243 -> 184
          244 -> 159
          245 -> 254
          246 -> 88
          247 -> 248
          248 -> 170
          249 -> 177
          250 -> 106
          251 -> 138
          252 -> 160
          253 -> 213
          254 -> 111
          else -> 208
        }
        // seed XOR key supplies two starting keys, from its low byte and its second byte, each
        // reduced by the shift and wrapped into 0..255. For example, a byte of 16 with a shift of
        // 48 gives 16 - 48 + 256 = 224.
        val mixed = seed xor key
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate rolling keys; after each character, its key is
        // rotated right by three bits within a byte and mixed with the decoded character, so each
        // result depends on all earlier characters at positions of the same parity.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Interned and cached, so later calls with the same index return the same instance without
        // decoding again.
        stringCache[index] = String(chars).intern()
      }
      return stringCache[index]!!
    }
  }
}
