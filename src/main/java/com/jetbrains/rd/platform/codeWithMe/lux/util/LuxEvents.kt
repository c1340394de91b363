package com.jetbrains.rd.platform.codeWithMe.lux.util

import com.intellij.codeWithMe.ClientId
import com.jetbrains.rd.ide.model.LxInputMethodEvent
import com.jetbrains.rd.ide.model.LxKeyEvent
import com.jetbrains.rd.ide.model.LxMouseEventBase
import com.jetbrains.rd.ide.model.LxWindowEvent
import com.jetbrains.rd.ide.model.LxWindowRef
import java.awt.Window
import java.awt.event.InputMethodEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.awt.event.WindowEvent

// The AWT events of the frontend's input events for a window of the backend (the event models here carry no data
// to convert).
fun LxKeyEvent.fromLx(clientId: ClientId, target: Window): KeyEvent? = throw UnsupportedOperationException()

fun LxMouseEventBase.fromLx(clientId: ClientId, target: Window, fromLocalComponent: Boolean, refEvent: MouseEvent?): MouseEvent? =
  throw UnsupportedOperationException()

fun LxInputMethodEvent.fromLx(clientId: ClientId, target: Window): InputMethodEvent? = throw UnsupportedOperationException()

fun LxWindowEvent.fromLx(clientId: ClientId, target: Window, findWindow: (LxWindowRef?) -> Window?): WindowEvent? =
  throw UnsupportedOperationException()

/** Sets the object's declared field of that name, whatever its visibility. */
fun setField(target: Any, name: String, value: Any?) {
  // Searches only the runtime class itself and throws NoSuchFieldException for a field declared in
  // a superclass.
  target.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(target, value)
}
