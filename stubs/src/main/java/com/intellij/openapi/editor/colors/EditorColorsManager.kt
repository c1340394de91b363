// Stand-in for the host platform's editor colours (called members only): the global scheme's font is the JDK's
// monospaced one.
package com.intellij.openapi.editor.colors

import com.intellij.openapi.components.service
import com.intellij.util.messages.Topic
import java.awt.Font

fun interface EditorColorsListener {
  fun globalSchemeChange()
}

class FontPreferences {
  val fontFamily: String = Font.MONOSPACED
  val regularSubFamily: String? = null
  val boldSubFamily: String? = null

  fun getSize2D(family: String): Float = 13f
}

class EditorColorsScheme {
  val fontPreferences: FontPreferences = FontPreferences()
}

class EditorColorsManager {
  val globalScheme: EditorColorsScheme = EditorColorsScheme()

  companion object {
    @JvmField
    val TOPIC: Topic<EditorColorsListener> = Topic("editor colours", EditorColorsListener::class.java)

    @JvmStatic
    fun getInstance(): EditorColorsManager = service()
  }
}
