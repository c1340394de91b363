// Stand-in for the host platform's colour schemes: text attributes keys (one per name), the attributes a scheme
// gives them, and the global scheme (hyperlinks blue and underlined; followed ones purple; the font the JDK's
// monospaced one); a change of the global scheme is published on TOPIC.
package com.intellij.openapi.editor.colors

import com.intellij.openapi.components.service
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.util.messages.Topic
import java.awt.Color
import java.awt.Font
import java.util.concurrent.ConcurrentHashMap

class TextAttributesKey private constructor(val externalName: String) {
  override fun toString(): String = externalName

  companion object {
    private val keys = ConcurrentHashMap<String, TextAttributesKey>()

    @JvmStatic
    fun createTextAttributesKey(externalName: String): TextAttributesKey = keys.computeIfAbsent(externalName, ::TextAttributesKey)
  }
}

object CodeInsightColors {
  @JvmField
  val HYPERLINK_ATTRIBUTES: TextAttributesKey = TextAttributesKey.createTextAttributesKey("HYPERLINK_ATTRIBUTES")

  @JvmField
  val FOLLOWED_HYPERLINK_ATTRIBUTES: TextAttributesKey = TextAttributesKey.createTextAttributesKey("FOLLOWED_HYPERLINK_ATTRIBUTES")
}

fun interface EditorColorsListener {
  fun globalSchemeChange()
}

class FontPreferences {
  val fontFamily: String = Font.MONOSPACED
  val regularSubFamily: String? = null
  val boldSubFamily: String? = null

  /**
   * The family is ignored and every font gets size 13; the platform gives each family its
   * configured size.
   */
  fun getSize2D(family: String): Float = 13f
}

class EditorColorsScheme {
  val fontPreferences: FontPreferences = FontPreferences()

  private val attributes = ConcurrentHashMap<TextAttributesKey, TextAttributes>()

  val attributesKeys: Set<TextAttributesKey> get() = attributes.keys

  fun getAttributes(key: TextAttributesKey): TextAttributes? = attributes[key]

  fun setAttributes(key: TextAttributesKey, textAttributes: TextAttributes) {
    attributes[key] = textAttributes
  }
}

class EditorColorsManager {
  val globalScheme: EditorColorsScheme = EditorColorsScheme().apply {
    setAttributes(CodeInsightColors.HYPERLINK_ATTRIBUTES, TextAttributes(Color.BLUE, null, Color.BLUE))
    setAttributes(CodeInsightColors.FOLLOWED_HYPERLINK_ATTRIBUTES, TextAttributes(Color(0x80, 0, 0x80), null, Color(0x80, 0, 0x80)))
  }

  companion object {
    @JvmField
    val TOPIC: Topic<EditorColorsListener> = Topic("editor colours", EditorColorsListener::class.java)

    @JvmStatic
    fun getInstance(): EditorColorsManager = service()
  }
}
