/*
 * Each FontMetrics pairs a key with the character advances measured for it. The key names the font
 * kind, style, size, monitor scale and rendering flags. The session holds the current rendering
 * properties in an initially empty property, and a signal that carries further lists of metrics.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.ide.model.LxTextAntialiasing
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Signal

// Protocol model of a remote-control session: how the frontend draws text, and its font metrics.
enum class FontType { UI, Editor, Monospaced }

/**
 * As a data class, two keys with equal fields are equal and hash alike.
 */
data class FontMetricsKey(val fontType: FontType, val style: Int, val fontSize: Float, val monitorScale: Float,
                          val antiAliasing: LxTextAntialiasing, val fractionalMetrics: Boolean)

/**
 * Per-character widths: an array for ASCII characters, one width shared by every CJK character and
 * one by every Hangul character.
 */
class CharacterAdvances(val asciiAdvances: FloatArray, val cjkAdvance: Float, val hangulAdvance: Float)

class FontMetrics(val key: FontMetricsKey, val advances: CharacterAdvances)

class RemoteTextRenderingProperties(val antiAliasing: LxTextAntialiasing, val fractionalMetrics: Boolean,
                                    val editorAntiAliasing: LxTextAntialiasing, val editorFractionalMetrics: Boolean,
                                    val fontMetrics: List<FontMetrics>)

class RemoteControlSession {
  val textRenderingProperties = OptProperty<RemoteTextRenderingProperties>()
  val additionalFontMetrics = Signal<List<FontMetrics>>()
}
