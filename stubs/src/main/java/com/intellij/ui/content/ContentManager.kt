// Stand-in for the host platform's tool-window contents: a content manager holds a window's contents (one
// selected), and tells its listeners of each added or removed one.
package com.intellij.ui.content

import javax.swing.JComponent

class Content(val component: JComponent, val displayName: String)

interface ContentManager {
  val component: JComponent
  val contents: List<Content>
  val selectedContent: Content?

  fun addContent(content: Content)

  fun removeContent(content: Content)

  fun addContentManagerListener(listener: ContentManagerListener)
}

interface ContentManagerListener {
  fun contentAdded(content: Content) {}

  fun contentRemoved(content: Content) {}
}
