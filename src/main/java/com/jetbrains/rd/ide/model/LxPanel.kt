/*
 * Sizes, points, rectangles and cursors travel as plain data classes. LxPanel and LxLocalComponent
 * hold optional reactive properties that stay unset until a side assigns them. A panel also holds
 * a map of local components by id, a repaint call and event signals.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

// Protocol models of a remote UI panel and what it holds.
data class LxSize(val width: Int, val height: Int)

data class LxPoint(val x: Int, val y: Int)

data class LxRectangle(val x: Int, val y: Int, val width: Int, val height: Int)

data class LxCursor(val type: Int)

data class LxGraphicsConfiguration(val bounds: LxRectangle, val scale: Double)

class LxGraphics

enum class LuxLayoutSource { Frontend, Backend }

/**
 * LxLocalBeControl passes an empty string as the location.
 */
open class LxLocalComponent(val location: String) {
  val bounds = OptProperty<LxRectangle>()
  val visible = OptProperty<Boolean>()
}

open class LxPanel(val location: String, val rdid: Long, val layoutSource: LuxLayoutSource, val graphics: LxGraphics) {
  val minimumSize = OptProperty<LxSize>()
  val maximumSize = OptProperty<LxSize>()
  val preferredSize = OptProperty<LxSize>()
  val cursor = OptProperty<LxCursor>()
  val graphicsConfiguration = OptProperty<LxGraphicsConfiguration>()
  val visible = OptProperty<Boolean>()
  val position = OptProperty<LxPoint>()
  val size = OptProperty<LxSize>()
  val localComponents = ViewableMap<LxLocalComponentId, LxLocalComponent>()
  val requestRepaint = RdCall<Unit, Unit>()
  val events = Signal<LxEvent>()
  val unprocessedKeyEvents = Signal<LxKeyEvent>()
}

/**
 * A window is a panel with the same constructor and members.
 */
class LxWindow(location: String, rdid: Long, layoutSource: LuxLayoutSource, graphics: LxGraphics) :
  LxPanel(location, rdid, layoutSource, graphics)

enum class LxTextAntialiasing { Default, Off, On, Gasp, LcdHrgb, LcdHbgr, LcdVrgb, LcdVbgr }

/**
 * Keys localComponents, so two ids with equal id numbers name the same component.
 */
data class LxLocalComponentId(val id: Int)

// An input event from the frontend for a remote UI panel; a key event the backend did not handle goes back.
abstract class LxEvent

class LxKeyEvent : LxEvent()
