// Stand-in for the host platform's popup factory: plain chooser and component-popup builders.
package com.intellij.ui.popup

import com.intellij.openapi.ui.popup.ComponentPopupBuilder
import com.intellij.openapi.ui.popup.IPopupChooserBuilder
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupChooserBuilder
import javax.swing.JComponent
import javax.swing.JList

open class PopupFactoryImpl : JBPopupFactory() {
  override fun <T> createPopupChooserBuilder(list: JList<T>): IPopupChooserBuilder<T> = PopupChooserBuilder(list)

  override fun createComponentPopupBuilder(content: JComponent, preferableFocusComponent: JComponent?): ComponentPopupBuilder =
    ComponentPopupBuilder(content, preferableFocusComponent)
}
