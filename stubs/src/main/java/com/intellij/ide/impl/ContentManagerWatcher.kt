// Stand-in for the host platform's ContentManagerWatcher: hides a tool window once its last content is removed.
package com.intellij.ide.impl

import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerListener

object ContentManagerWatcher {
  @JvmStatic
  fun watchContentManager(toolWindow: ToolWindow, contentManager: ContentManager) {
    contentManager.addContentManagerListener(object : ContentManagerListener {
      override fun contentRemoved(content: Content) {
        if (contentManager.contents.isEmpty()) toolWindow.hide()
      }
    })
  }
}
