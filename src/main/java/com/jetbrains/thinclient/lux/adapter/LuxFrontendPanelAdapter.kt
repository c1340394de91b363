/*
 * Keeps a Swing panel and its remote LxPanel model in step in both directions. Size and cursor
 * values from the model are applied to the panel as they arrive. Panel resizes, position,
 * visibility and screen changes go back into the model, and resizes are merged through a queue
 * whose delay is read from a registry value. Local component models are bound to Swing components
 * by the first matching extension and stay in the panel while their own lifetime lasts. A
 * LuxRenderer draws the model's graphics, and each signal sent or received is reported to
 * signalListeners.
 */
package com.jetbrains.thinclient.lux.adapter

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.diagnostic.traceThrowable
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.openapi.util.registry.RegistryValueListener
import com.intellij.platform.split.connection.i.F.w.i
import com.intellij.platform.split.connection.i.i.K
import com.intellij.ui.ScreenUtil
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import com.jetbrains.rd.framework.impl.startAndAdviseSuccess
import com.jetbrains.rd.ide.model.LuxLayoutSource
import com.jetbrains.rd.ide.model.LxCursor
import com.jetbrains.rd.ide.model.LxLocalComponent
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.ide.model.LxSize
import com.jetbrains.rd.ide.model.LxWindow
import com.jetbrains.rd.platform.codeWithMe.lux.fromLx
import com.jetbrains.rd.platform.codeWithMe.lux.toLx
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.thinclient.lux.LuxClientService
import com.jetbrains.thinclient.lux.local.LuxFrontendLocalComponentBinder
import com.jetbrains.thinclient.lux.rendering.LuxRenderer
import com.jetbrains.thinclient.lux.rendering.LuxRendererListener
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import com.jetbrains.thinclient.ui.addDisplayChangeListener
import com.jetbrains.thinclient.unattendedHost.toModel
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.GraphicsConfiguration
import java.awt.event.HierarchyEvent
import javax.swing.SwingUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Connects a frontend [LuxFrontendPanel] with its [LxPanel] model.
 */
class LuxFrontendPanelAdapter(
  private val lifetime: Lifetime,
  private val panel: LuxFrontendPanel,
  private val model: LxPanel,
)
{
  private val logger: Logger = logger<LuxFrontendPanelAdapter>()
  /**
   * Second logger whose category is a prefix joined to the class name; it is used only for
   * traceThrowable calls that record the call stack of outgoing model updates, so that trace can
   * be enabled apart from the normal logger.
   */
  private val paranoidLogger: Logger =
    Logger.getInstance(decode(1237088043, -1237069836, -1237080203) + LuxFrontendPanelAdapter::class.java.name)

  /**
   * Registry value with the resize merge delay; it is read once for the queue, again by a listener
   * that retunes the queue, and in updateSizeForModel, where zero bypasses the queue.
   */
  private val resizingTimespan = Registry.get(decode(1237088041, -1237087907, -1237080203))
  /**
   * Created active so that queued ResizeUpdates run after the merge delay without a separate start
   * call.
   */
  private val resizingQueue = MergingUpdateQueue(
    decode(1237088040, -1237073299, -1237080203),
    resizingTimespan.asInteger(),
    true,
    MergingUpdateQueue.ANY_COMPONENT,
  )

  /**
   * Draws the model's graphics into the panel and shares this adapter's lifetime.
   */
  private val renderer = LuxRenderer(lifetime, panel, model.graphics)
  /**
   * Public list; every entry is called synchronously, in list order, for each signal this adapter
   * sends or receives.
   */
  val signalListeners: MutableList<LuxFrontendPanel.LuxComponentSignalListener> = mutableListOf()

  /**
   * Stays null until enableStatisticsGathering succeeds.
   */
  private var statisticsData: i? = null
  fun getStatisticsData() = statisticsData

  fun addRendererListener(
    lifetime: Lifetime,
    listener: LuxRendererListener,
  ) {
    // addUnique takes the listener out again when the given lifetime ends, so callers need not
    // remove it themselves.
    renderer.listeners.addUnique(lifetime, listener)
  }

  init {
    // Lx -> Swing
    model.minimumSize.advise(lifetime, ::onMinimumSize)
    model.maximumSize.advise(lifetime, ::onMaximumSize)
    model.preferredSize.advise(lifetime, ::onPreferredSize)
    model.cursor.advise(lifetime, ::onCursor)

    // Swing -> Lx
    panel.addComponentListener(LuxPanelResizeListener(panel))
    panel.addHierarchyListener(LuxPanelParentListener(lifetime, panel))

    /**
     * Dynamically adapt the merge timespan if needed
     */
    resizingTimespan.addListener(object : RegistryValueListener {
      override fun afterValueChanged(value: RegistryValue) {
        // The listener is registered with a nested disposable of the lifetime, so it is removed
        // when the adapter's lifetime ends.
        resizingQueue.setMergingTimeSpan(value.asInteger())
      }
    }, lifetime.createNestedDisposable())

    // Each local component gets its own lifetime from the view, which ends when that entry leaves
    // the model, tearing down the bound Swing component and its subscriptions.
    model.localComponents.view(lifetime) { lf, _, lcModel -> bindLocalComponent(lf, lcModel) }

    panel.addHierarchyListener {
      // Ignores hierarchy events that do not change the showing state, and also the change to
      // hidden, so the renderer is refreshed only when the panel becomes shown.
      if (it.changeFlags.toInt() and HierarchyEvent.SHOWING_CHANGED == 0) return@addHierarchyListener
      if (!panel.isShowing) return@addHierarchyListener
      updateRenderer()
    }

    panel.addPropertyChangeListener(decode(1237088039, -1237079098, -1237080203)) {
      // Non-GraphicsConfiguration or null new values are ignored; setting the model value triggers
      // updateRenderer through the advise below.
      val gc = it.newValue as? GraphicsConfiguration ?: return@addPropertyChangeListener
      val screen = gc.toModel()
      logger.trace { decode(-985301667, 985310670, 985312557) + model + decode(-985301668, -985313703, 985312557) + screen }
      model.graphicsConfiguration.set(screen)
    }
    lifetime.addDisplayChangeListener {
      // Display changes are handled on the EDT; a panel without a graphics configuration, for
      // example one not yet displayable, is skipped.
      UIUtil.invokeLaterIfNeeded {
        val gc = panel.graphicsConfiguration ?: return@invokeLaterIfNeeded
        val screen = gc.toModel()
        logger.trace { decode(1837283963, -1837269315, -1837274611) + model + decode(1837283962, -1837284259, -1837274611) + screen }
        model.graphicsConfiguration.set(screen)
      }
    }

    // Any graphics configuration change, whether from the property listener or a display change,
    // refreshes the renderer.
    model.graphicsConfiguration.advise(lifetime) {
      updateRenderer()
    }
  }

  /* region Incoming Model Signals */
  private fun onMinimumSize(it: LxSize) {
    logger.trace { decode(1225991964, 1226008891, -1225984167) + it + decode(1225991955, -1226013652, -1225984167) + model.location }
    notifyListenersReceived(decode(1225991971, -1225994775, -1225984167), it)
    panel.minimumSize = it.fromLx()
    // revalidate makes the parent layout pick up the new constraint.
    panel.revalidate()
  }

  private fun onMaximumSize(it: LxSize) {
    logger.trace { decode(1985265773, -1985275286, -1985277931) + it + decode(1985265759, -1985256608, -1985277931) + model.location }
    notifyListenersReceived(decode(1985265772, -1985272291, -1985277931), it)
    panel.maximumSize = it.fromLx()
    panel.revalidate()
  }

  private fun onPreferredSize(it: LxSize) {
    logger.trace { decode(1705394122, -1705393486, -1705381964) + it + decode(1705394174, -1705403199, -1705381964) + model.location }
    notifyListenersReceived(decode(1705394123, 1705407459, -1705381964), it)
    panel.preferredSize = it.fromLx()
    panel.revalidate()

    // Preferred size is the only size signal that also repaints the panel.
    panel.repaint()

    if (model is LxWindow)
    {
      // For a window model the owning window is packed to the new preferred size, then its bounds
      // are fitted to the screen so it does not extend past it; nothing happens if the panel is
      // not yet in a window.
      SwingUtilities.windowForComponent(panel)
        ?.let { window ->
          window.pack()

          val bounds = window.bounds
          ScreenUtil.fitToScreen(bounds)
          window.bounds = bounds
        }
    }
  }

  private fun onCursor(it: LxCursor) {
    notifyListenersReceived(decode(-1098086802, -1098066332, 1098077714), it)
    UIUtil.setCursor(panel, it.fromLx())
  }
  /* endregion */

  private fun notifyListenersReceived(name: String, value: Any?) {
    signalListeners.forEach { it.signalReceived(name, value) }
  }

  private fun notifyListenersSent(name: String, value: Any?) {
    signalListeners.forEach { it.signalSent(name, value) }
  }

  /**
   * Each ResizeUpdate has a fresh identity, but canEat lets a queued one absorb any other, so a
   * burst of resizes within the merge delay yields a single run.
   */
  private inner class ResizeUpdate : Update(Any()) {
    override fun run() {
      // The size is read when the update runs on the EDT, not when it was queued, so the model
      // receives the latest panel size.
      launchOnEDT {
        doUpdateSizeForModel()
      }
    }
    override fun canEat(update: Update) = update is ResizeUpdate
  }

  /**
   * Reports false until the model holds a visibility value.
   */
  val isVisible: Boolean get() = model.visible.valueOrDefault(false)
  fun setVisible(v: Boolean) {
    logger.trace {
      decode(983812473, -983821716, -983819987) + model.visible.valueOrNull +
      decode(983812472, 983804605, -983819987) + v +
      decode(983812455, -983799208, -983819987) + model.location
    }
    paranoidLogger.traceThrowable { Throwable() }
    notifyListenersSent(decode(983812454, -983813075, -983819987), v)
    // The renderer is refreshed before the model is told the panel is visible; hiding does not
    // touch the renderer.
    if (v) {
      updateRenderer()
    }
    model.visible.set(v)
  }

  private fun bindLocalComponent(lifetime: Lifetime, lcModel: LxLocalComponent) {
    logger.trace {
      decode(1779988777, -1779977732, -1779979912) + lcModel::class.simpleName +
      decode(1779988782, -1779966723, -1779979912) + model.location
    }
    notifyListenersReceived(decode(1779988783, 1779983204, -1779979912), lcModel)

    // Components that no registered binder accepts are ignored, with no subscriptions and nothing
    // added to the panel.
    val binder = LuxFrontendLocalComponentBinder.EP_NAME.extensionList.firstOrNull {
      it.accept(lcModel)
    } ?: return

    // UI
    val component = binder.bind(lifetime, lcModel, panel)
    lcModel.bounds.advise(lifetime) { bounds ->
      logger.trace {
        decode(-1329290678, 1329288505, 1329295935) + bounds +
        decode(-1329290635, 1329267018, 1329295935) + lcModel.location
      }
      notifyListenersReceived(
        decode(-1329290667, -1329286855, 1329295935) + lcModel.location + decode(-1329290668, 1329286591, 1329295935),
        bounds)
      // Bounds come only from the model; revalidate lets the component lay out its children at the
      // new size.
      component.setBounds(bounds.fromLx())
      component.revalidate()
    }
    lcModel.visible.advise(lifetime) { v ->
      logger.trace {
        decode(1822408316, 1822414189, -1822396908) + v +
        decode(1822408286, -1822417567, -1822396908) + lcModel.location
      }
      notifyListenersReceived(
        decode(1822408317, -1822414351, -1822396908) + lcModel.location + decode(1822408314, 1822424937, -1822396908),
        v)
      component.isVisible = v
    }
    // The component is added now if the lifetime is still alive and removed when it ends, so it
    // never outlives its model entry.
    lifetime.bracketIfAlive(
      { panel.add(component) },
      { panel.remove(component) })
  }

  /* region Outgoing Model Signals */
  fun updatePositionForModel() {
    // locationOnScreen throws IllegalComponentStateException when the panel is not showing, so
    // callers must invoke this only on a shown panel.
    val location = panel.locationOnScreen
    notifyListenersSent(decode(1936189814, -1936193151, -1936180929), location.toLx())
    logger.trace {
      decode(1936189809, 1936195295, -1936180929) + model.position.valueOrNull +
      decode(1936189808, -1936188859, -1936180929) + location.toLx() +
      decode(1936189813, -1936176566, -1936180929) + model.location
    }
    paranoidLogger.traceThrowable { Throwable() }
    model.position.set(location.toLx())
  }

  fun updateSizeForModel() {
    val componentSize = panel.size
    val actualSize = componentSize.toLx()

    // An unchanged size is not resent.
    if (actualSize == model.size.valueOrNull)
      return

    // The first size is sent without delay so the model has a size at once; later sizes go through
    // the queue unless the registry delay is zero.
    val hasNoModelSize = model.size.valueOrNull == null

    // With frontend-driven layout, receiving a real size also makes the panel visible in the
    // model, which refreshes the renderer first.
    if (model.layoutSource == LuxLayoutSource.Frontend) {
      if (!isVisible)
        setVisible(true)
    }

    if (hasNoModelSize || resizingTimespan.asInteger() == 0)
      doUpdateSizeForModel()
    else
      resizingQueue.queue(ResizeUpdate())
  }

  private fun doUpdateSizeForModel() {
    val componentSize = panel.size
    // Sizes of 0 or 1 pixel in either dimension are not sent, for example 1x300; because the
    // unchanged check runs earlier, such a size is retried on the next call.
    if (componentSize.width <= 1 || componentSize.height <= 1)
      return

    notifyListenersSent(decode(-1242475224, -1242487132, 1242465637), componentSize.toLx())
    logger.trace {
      decode(-1242475225, -1242465651, 1242465637) + model.size.valueOrNull +
      decode(-1242475222, 1242474015, 1242465637) + componentSize.toLx() +
      decode(-1242475217, 1242494480, 1242465637) + model.location
    }
    paranoidLogger.traceThrowable { Throwable() }
    model.size.set(componentSize.toLx())
  }
  /* endregion */

  fun updateRenderer() {
    // Does nothing once the lifetime has ended.
    lifetime.executeIfAlive { renderer.updateRenderer() }
  }

  fun paintComponent(g: Graphics) {
    // Expects a Graphics2D; any other Graphics fails the cast.
    renderer.draw(g as Graphics2D)
  }

  internal fun getBitmapSizeInBytes() = renderer.bitmapSizeInBytes

  private val clientService get() = LuxClientService.getInstance()
  /**
   * ModalityState.any lets the job run even while a modal dialog is open, and the lifetime's
   * coroutine scope cancels it when the lifetime ends.
   */
  protected fun launchOnEDT(runnable: () -> Unit): Job =
    lifetime.coroutineScope.launch(Dispatchers.EDT + ModalityState.any().asContextElement()) {
      runnable()
    }

  fun enableStatisticsGathering() {
    // Throws IllegalArgumentException unless the client's wire statistics are in per-entity mode;
    // the data is then looked up by this model's rdid.
    require(clientService.wireStats?.i() == K.PerEntity) { decode(1520340016, -1520369116, -1520345992) }
    statisticsData = clientService.wireStats!!.w(model.rdid)
  }

  /**
   * Asks the host to repaint; [repaintFinishCb] runs once the host reports success.
   */
  internal fun forceHostToRepaint(repaintFinishCb: (() -> Unit)? = null) {
    notifyListenersSent(decode(-1961143287, -1961136314, 1961133128), null)
    logger.trace { decode(-1961143282, -1961135728, 1961133128) + model.location }
    paranoidLogger.traceThrowable { Throwable() }
    model.requestRepaint.startAndAdviseSuccess(Unit) r@ {
      logger.trace { decode(137463121, 137477918, -137472706) + model.location }

      // Without a callback the success reply only produces a trace.
      if (null == repaintFinishCb) return@r

      // A registry flag decides whether the callback is deferred to a later EDT event or run
      // directly in the success handler.
      if (Registry.`is`(decode(137463122, -137468701, -137472706))) {
        SwingUtilities.invokeLater { repaintFinishCb.invoke() }
      } else {
        repaintFinishCb.invoke()
      }
    }
  }

  /**
   * Identifies the adapter by its panel's luxId.
   */
  override fun toString(): String = this::class.simpleName + decode(1478748098, 1478742253, -1478740091) + panel.luxId

  companion object {
    /**
     * Seven-entry mask cycled by character index and combined with the per-blob key when segments
     * are unpacked.
     */
    private val SEGMENT_MASK = intArrayOf(99, 43, 37, 67, 67, 37, 39)

    private val KEY_TABLE = intArrayOf(
      115, 53, 149, 48, 126, 17, 157, 252, 184, 47,
      109, 71, 133, 55, 14, 248, 97, 114, 136, 150,
      112, 118, 103, 33, 178, 72, 122, 73, 156, 159,
      181, 80, 119, 59, 63, 124, 206, 211, 191, 98,
      108, 29, 131, 143, 169, 0, 251, 230, 66, 183,
      249, 113, 204, 212, 229, 44, 90, 239, 186, 205,
      10, 224, 148, 185, 236, 155, 60, 32, 121, 234,
      153, 9, 45, 201, 69, 188, 111, 110, 145, 23,
      67, 171, 196, 104, 125, 174, 28, 81, 170, 83,
      225, 140, 198, 132, 160, 116, 24, 1, 207, 146,
      223, 209, 43, 49, 56, 86, 219, 172, 247, 210,
      38, 161, 220, 89, 208, 226, 231, 202, 26, 79,
      134, 129, 167, 57, 20, 25, 213, 8, 242, 193,
      13, 75, 65, 30, 94, 96, 173, 197, 254, 95,
      200, 237, 180, 68, 11, 4, 39, 16, 218, 37,
      199, 152, 194, 15, 217, 144, 187, 84, 27, 177,
      244, 12, 19, 250, 215, 222, 235, 163, 62, 238,
      243, 253, 135, 195, 221, 203, 192, 93, 117, 151,
      189, 168, 7, 233, 102, 101, 105, 99, 22, 40,
      31, 255, 46, 41, 42, 2, 162, 51, 228, 85,
      64, 70, 241, 91, 165, 176, 106, 76, 214, 58,
      78, 127, 128, 130, 52, 137, 154, 87, 147, 61,
      18, 182, 82, 74, 216, 107, 100, 36, 142, 139,
      92, 34, 175, 190, 77, 141, 50, 88, 240, 246,
      164, 6, 120, 123, 158, 166, 227, 245, 232, 54,
      138, 21, 3, 179, 5, 35,
    )

    /**
     * Filled once by the companion init; decodedStrings is a cache of the same 55 slots, filled
     * lazily by decode.
     */
    private val encodedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    // Splits the two encoded blobs into length-prefixed segments and unmasks each one
    init {
      // Each segment is read at its current length and unmasked, and the character after it gives
      // the next segment's length; after the first blob the loop restarts once on the second blob
      // with a different starting length and key.
      val strings = arrayOfNulls<String>(55)
      var count = 0
      var blob = ""
      var segmentLength = 8
      var xorKey = 61
      var lastBlob = false
      var pos = -1
      while (true) {
        pos++
        val chars = blob.substring(pos, pos + segmentLength).toCharArray()
        for (index in chars.indices) {
          chars[index] = (chars[index].code xor (xorKey xor SEGMENT_MASK[index % 7])).toChar()
        }
        strings[count++] = String(chars).intern()
        pos += segmentLength
        if (pos < blob.length) {
          segmentLength = blob[pos].code
          continue
        }
        if (lastBlob) break
        blob = ""
        segmentLength = 29
        xorKey = 46
        lastBlob = true
        pos = -1
      }
      encodedStrings = strings
      decodedStrings = arrayOfNulls(55)
    }

    // Decodes one entry of the encoded string table and caches the result
    private fun decode(id: Int, key: Int, seed: Int): String {
      // The slot is the low 16 bits of id, seed and a fixed constant combined by xor, and it must
      // fall inside the 55-entry table.
      val slot = (id xor seed xor 0xffffd05a.toInt()) and 0xffff
      // Each slot is decoded once and then served from the cache; results are interned.
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // The first character's low byte selects a shift from KEY_TABLE that is subtracted from
        // both starting keys.
        val shift = KEY_TABLE[chars[0].code and 0xff]
        val mixed = key xor seed
        var evenKey = (mixed and 0xff) - shift
        // Keys wrap into 0..255; for example a key byte of 10 with a shift of 20 gives -10, stored
        // as 246.
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        for (index in chars.indices) {
          if (index % 2 == 0) {
            chars[index] = (chars[index].code xor evenKey).toChar()
            // After each character its key is rotated right by 3 within 8 bits and xored with the
            // decoded character, so each character depends on the earlier ones at the same parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
          } else {
            chars[index] = (chars[index].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
          }
        }
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }
}
