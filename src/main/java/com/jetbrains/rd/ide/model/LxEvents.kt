package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl

// Protocol models of the frontend's input events for remote UI panels (mouse, input method, window) and the windows a
// window event names; a local component that the frontend shows as a native control.
abstract class LxMouseEventBase : LxEvent()

enum class LxMouseEventType { Pressed, Released, Clicked, Moved, Dragged, Entered, Exited }

class LxMouseEvent(val type: LxMouseEventType) : LxMouseEventBase()

class LxInputMethodEvent(val selectPreviousCharacter: Boolean) : LxEvent()

class LxWindowEvent : LxEvent()

abstract class LxWindowRef

class LxIdeFrameRef : LxWindowRef()

class LxNonLuxWindowRef : LxWindowRef()

/**
 * Lux and popup windows are named by an int id; the IDE frame and non-Lux windows carry none.
 */
class LxLuxWindowRef(val id: Int) : LxWindowRef()

class LxPopupWindowRef(val id: Int) : LxWindowRef()

class LxLocalBeControl(val control: BeControl) : LxLocalComponent("")
