// Stand-in for the host platform's popups: the popup factory (an application service, overridable in plugin.xml)
// makes chooser builders and component-popup builders; a popup shown is recorded in JBPopupFactory.shown and
// printed as one line, never built on screen.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.components.service
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.JList

interface JBPopup {
  val isVisible: Boolean

  fun showInFocusCenter()

  fun cancel()
}

interface JBPopupListener {
  /**
   * Gets the popup itself here, whereas the platform's listener gets a LightweightWindowEvent and
   * also has beforeShown.
   */
  fun onClosed(popup: JBPopup) {}
}

abstract class JBPopupFactory {
  abstract fun <T> createPopupChooserBuilder(list: JList<T>): IPopupChooserBuilder<T>

  abstract fun createComponentPopupBuilder(content: JComponent, preferableFocusComponent: JComponent?): ComponentPopupBuilder

  companion object {
    val shown: MutableList<JBPopup> = CopyOnWriteArrayList()

    @JvmStatic
    fun getInstance(): JBPopupFactory = service()
  }
}

class ComponentPopupBuilder(private val content: JComponent, private val preferableFocusComponent: JComponent?) {
  private var title: String? = null
  private var resizable = false
  private var movable = false
  private var requestFocus = false
  private val listeners = ArrayList<JBPopupListener>()

  fun setTitle(title: String?): ComponentPopupBuilder = apply { this.title = title }

  fun setResizable(resizable: Boolean): ComponentPopupBuilder = apply { this.resizable = resizable }

  fun setMovable(movable: Boolean): ComponentPopupBuilder = apply { this.movable = movable }

  fun setRequestFocus(requestFocus: Boolean): ComponentPopupBuilder = apply { this.requestFocus = requestFocus }

  fun addListener(listener: JBPopupListener): ComponentPopupBuilder = apply { listeners += listener }

  fun createPopup(): JBPopup = ComponentPopup(content, preferableFocusComponent, title, resizable, movable, requestFocus, listeners.toList())
}

class ComponentPopup(
  val content: JComponent,
  val preferableFocusComponent: JComponent?,
  val title: String?,
  val isResizable: Boolean,
  val isMovable: Boolean,
  val requestFocus: Boolean,
  private val listeners: List<JBPopupListener>,
) : JBPopup {
  override var isVisible: Boolean = false
    private set

  /**
   * The focus flags are stored but never applied: no component gets focus, whereas the platform's
   * popup moves focus when requestFocus is set.
   */
  override fun showInFocusCenter() {
    isVisible = true
    JBPopupFactory.shown += this
    println("Popup '${title.orEmpty()}' shown")
  }

  override fun cancel() {
    if (!isVisible) return
    isVisible = false
    listeners.forEach { it.onClosed(this) }
  }
}
