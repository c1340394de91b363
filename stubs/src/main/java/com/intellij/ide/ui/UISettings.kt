// Stand-in for the host platform's UI settings (called members only): text is drawn with the AWT defaults.
package com.intellij.ide.ui

import com.intellij.util.messages.Topic
import java.awt.RenderingHints

object AntialiasingType {
  @JvmStatic
  fun getKeyForCurrentScope(inEditor: Boolean): Any = RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT
}

class UISettings {
  companion object {
    @JvmStatic
    fun getEditorFractionalMetricsHint(): Any = RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT
  }
}

fun interface LafManagerListener {
  fun lookAndFeelChanged()

  companion object {
    @JvmField
    val TOPIC: Topic<LafManagerListener> = Topic("look and feel", LafManagerListener::class.java)
  }
}
