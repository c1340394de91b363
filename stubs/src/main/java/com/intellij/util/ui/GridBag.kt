// Stand-in for the host platform's GridBag: GridBagConstraints set up by chained calls, one cell after another.
package com.intellij.util.ui

import java.awt.GridBagConstraints
import java.awt.Insets

open class GridBag : GridBagConstraints() {
  /**
   * Every method below just returns this; the platform's set the constraints and move between
   * cells.
   */
  fun setDefaultAnchor(anchor: Int): GridBag = this
  fun setDefaultFill(fill: Int): GridBag = this
  fun setDefaultWeightX(weight: Double): GridBag = this
  fun setDefaultWeightX(column: Int, weight: Double): GridBag = this
  fun setDefaultWeightY(weight: Double): GridBag = this
  fun setDefaultInsets(insets: Insets): GridBag = this
  fun setDefaultPaddingX(padding: Int): GridBag = this
  fun nextLine(): GridBag = this
  fun next(): GridBag = this
  fun insets(top: Int, left: Int, bottom: Int, right: Int): GridBag = this
  fun insets(insets: Insets): GridBag = this
  fun insetTop(top: Int): GridBag = this
  fun insetBottom(bottom: Int): GridBag = this
  fun fillCellNone(): GridBag = this
  fun weightx(weight: Double): GridBag = this
  fun weighty(weight: Double): GridBag = this
  fun coverLine(cells: Int): GridBag = this
}
