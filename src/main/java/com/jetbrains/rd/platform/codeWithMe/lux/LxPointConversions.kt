/*
 * Converts a protocol point to AWT and an AWT cursor back by type.
 */
package com.jetbrains.rd.platform.codeWithMe.lux

import com.jetbrains.rd.ide.model.LxCursor
import com.jetbrains.rd.ide.model.LxPoint
import java.awt.Cursor
import java.awt.Point

fun LxPoint.fromLxInt(): Point = Point(x, y)

fun Cursor.toLx(): LxCursor = LxCursor(type)
