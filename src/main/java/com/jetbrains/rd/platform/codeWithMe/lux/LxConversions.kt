/*
 * AWT and protocol values convert field by field. Text antialiasing maps through a shared list of
 * AWT hints ordered like the enum, so each enum ordinal and its list index must stay in step.
 */
package com.jetbrains.rd.platform.codeWithMe.lux

import com.jetbrains.rd.ide.model.LxCursor
import com.jetbrains.rd.ide.model.LxPoint
import com.jetbrains.rd.ide.model.LxRectangle
import com.jetbrains.rd.ide.model.LxSize
import com.jetbrains.rd.ide.model.LxTextAntialiasing
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Point
import java.awt.Rectangle
import java.awt.RenderingHints

// Conversions between AWT values and their protocol models.
fun LxSize.fromLx(): Dimension = Dimension(width, height)

fun Dimension.toLx(): LxSize = LxSize(width, height)

fun Point.toLx(): LxPoint = LxPoint(x, y)

fun LxRectangle.fromLx(): Rectangle = Rectangle(x, y, width, height)

fun Rectangle.toLx(): LxRectangle = LxRectangle(x, y, width, height)

fun LxCursor.fromLx(): Cursor = Cursor.getPredefinedCursor(type)

/**
 * The order must match LxTextAntialiasing's constants: index 0 is Default, and index 4 is LcdHrgb.
 */
private val textAntialiasingHints = listOf(
  RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF,
  RenderingHints.VALUE_TEXT_ANTIALIAS_ON, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP,
  RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HBGR,
  RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VRGB, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VBGR,
)

/**
 * An unknown or null hint gives index -1, which getOrElse turns into Default; for example, the OFF
 * hint is at index 1 and becomes Off.
 */
fun textAntiAliasingHintToLx(hint: Any?): LxTextAntialiasing =
  LxTextAntialiasing.entries.getOrElse(textAntialiasingHints.indexOf(hint)) { LxTextAntialiasing.Default }

fun LxTextAntialiasing.toAwtHint(): Any = textAntialiasingHints[ordinal]

/**
 * Only the ON hint counts; OFF, the default hint or null give false.
 */
fun fractionalMetricsEnabled(hint: Any?): Boolean = hint == RenderingHints.VALUE_FRACTIONALMETRICS_ON

fun fractionalMetricsAwtHint(enabled: Boolean): Any =
  if (enabled) RenderingHints.VALUE_FRACTIONALMETRICS_ON else RenderingHints.VALUE_FRACTIONALMETRICS_OFF
