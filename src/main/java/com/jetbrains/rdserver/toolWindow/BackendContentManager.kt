/*
 * Each add or remove changes the list and the panel first and notifies the listeners last, so
 * listeners see the new state.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.Disposable
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerListener
import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.StatusText
import java.awt.BorderLayout
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.JPanel

// The contents of a client's tool window on the backend; the first one added is selected until it is removed.
internal class BackendContentManager(private val toolWindow: BackendToolWindow) : ContentManager, Disposable {
  private val listeners = CopyOnWriteArrayList<ContentManagerListener>()
  override val contents: MutableList<Content> = CopyOnWriteArrayList()
  override var selectedContent: Content? = null
    private set
  override val component: JComponent = ContentPanel()

  override fun addContent(content: Content) {
    contents += content
    component.add(content.component)
    // A later add does not take the selection away from the first content.
    if (selectedContent == null) selectedContent = content
    listeners.forEach { it.contentAdded(content) }
  }

  override fun removeContent(content: Content) {
    // Removing content that is not here does nothing and notifies no one.
    if (!contents.remove(content)) return
    component.remove(content.component)
    // The selection moves to the first remaining content, or null if none is left. For example,
    // with [A, B] and A selected, removing A selects B.
    if (selectedContent === content) selectedContent = contents.firstOrNull()
    listeners.forEach { it.contentRemoved(content) }
  }

  override fun addContentManagerListener(listener: ContentManagerListener) {
    listeners += listener
  }

  override fun dispose() {
    // Listeners are cleared first, so the removals during dispose notify no one.
    listeners.clear()
    // Iterates over a copy because removeContent changes contents.
    contents.toList().forEach { removeContent(it) }
  }

  private class ContentPanel : JPanel(BorderLayout()), ComponentWithEmptyText {
    override val emptyText: StatusText = StatusText()
  }
}
