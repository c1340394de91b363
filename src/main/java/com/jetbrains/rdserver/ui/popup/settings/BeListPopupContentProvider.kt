/*
 * Holds only configuration. The three public constructors all pass their component to the private
 * one. The fields with private set change only through their setters, while namerForFiltering and
 * isFilterAlwaysVisible are set directly.
 */
package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.util.Consumer
import com.intellij.util.Function
import java.awt.Font
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree

// The content of a chooser popup that a client's frontend shows: the table, list or tree to choose from, and how
// choosing works.
class BeListPopupContentProvider<T> private constructor(val chooserComponent: JComponent) {
  /**
   * For a table or a tree, nothing ties T to the component's values.
   */
  constructor(table: JTable) : this(table as JComponent)
  constructor(list: JList<T>) : this(list as JComponent)
  constructor(tree: JTree) : this(tree as JComponent)

  var namerForFiltering: Function<in T, String>? = null
  var isFilterAlwaysVisible: Boolean = false
  var itemChosenCallback: Consumer<in T>? = null
    private set
  var itemsChosenCallback: Consumer<in Set<T>>? = null
    private set
  var itemChosenRunnable: Runnable? = null
    private set
  var itemSelectedCallback: Consumer<in T>? = null
    private set
  var font: Font? = null
    private set
  /**
   * Defaults: autoSelectIfEmpty, closeOnEnter and autoselectOnMove start true, and the remaining
   * flags start false.
   */
  var autoSelectIfEmpty: Boolean = true
    private set
  var shouldScrollToPreselectedValue: Boolean = false
    private set
  var closeOnEnter: Boolean = true
    private set
  var autoselectOnMove: Boolean = true
    private set

  /** A chooser takes the focus, so that its items can be chosen by keyboard. */
  fun modifySettings(settings: BePopupSettings) {
    // This overwrites any earlier requestFocus value, so a later change to the settings can undo
    // it.
    settings.requestFocus = true
  }

  fun setItemChosenCallBack(callback: Consumer<in T>) {
    // Each setter replaces the value it sets, so a second call drops the earlier callback.
    itemChosenCallback = callback
  }

  fun setItemsChosenCallBack(callback: Consumer<in Set<T>>) {
    itemsChosenCallback = callback
  }

  fun setItemChosenRunnable(runnable: Runnable) {
    itemChosenRunnable = runnable
  }

  fun setItemSelectedCallback(callback: Consumer<in T>?) {
    // Passing null clears the callback.
    itemSelectedCallback = callback
  }

  fun setFont(font: Font?) {
    this.font = font
  }

  fun setAutoSelectIfEmpty(autoSelect: Boolean) {
    autoSelectIfEmpty = autoSelect
  }

  fun setShouldScrollToPreselectedValue(shouldScroll: Boolean) {
    shouldScrollToPreselectedValue = shouldScroll
  }

  fun setCloseOnEnter(closeOnEnter: Boolean) {
    this.closeOnEnter = closeOnEnter
  }

  fun setAutoselectOnMove(autoselect: Boolean) {
    autoselectOnMove = autoselect
  }
}
