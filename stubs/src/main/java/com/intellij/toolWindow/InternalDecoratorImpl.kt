// Stand-in for the host platform's InternalDecoratorImpl: a tool window's decorator, which may hold a header component.
package com.intellij.toolWindow

import com.intellij.openapi.wm.impl.InternalDecorator
import javax.swing.JComponent

open class InternalDecoratorImpl : InternalDecorator() {
  var headerComponent: JComponent? = null
}
