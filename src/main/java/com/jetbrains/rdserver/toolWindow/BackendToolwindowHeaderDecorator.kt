package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.wm.impl.InternalDecorator

// The panel around a client's tool window on the backend.
internal class BackendToolwindowHeaderDecorator(private val toolWindow: BackendToolWindow) : InternalDecorator()
