// Stand-in for the host platform's JBLoadingPanel: a panel holding its content panel, loading or not.
package com.intellij.ui.components

import com.intellij.openapi.Disposable
import java.awt.BorderLayout
import java.awt.LayoutManager
import javax.swing.JPanel

open class JBLoadingPanel(layout: LayoutManager, parent: Disposable) : JPanel(BorderLayout()) {
  val contentPanel: JPanel = JPanel(layout)
  var isLoading: Boolean = false
    private set

  init {
    super.add(contentPanel)
  }

  fun startLoading() {
    isLoading = true
  }

  fun stopLoading() {
    isLoading = false
  }

  override fun add(comp: java.awt.Component, constraints: Any?) = contentPanel.add(comp, constraints)
}
