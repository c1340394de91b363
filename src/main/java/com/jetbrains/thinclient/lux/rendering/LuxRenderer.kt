/*
 * Paints one remote panel's content from the backend's graphics model. The panel's lifetime bounds
 * it, and it keeps a list of listeners plus a bitmap size in bytes.
 */
package com.jetbrains.thinclient.lux.rendering

import com.jetbrains.rd.ide.model.LxGraphics
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.Graphics2D

interface LuxRendererListener

// Draws what the backend paints into a remote panel.
class LuxRenderer(private val lifetime: Lifetime, private val panel: LuxFrontendPanel, private val graphics: LxGraphics) {
  val listeners: MutableList<LuxRendererListener> = ArrayList()

  val bitmapSizeInBytes: Long = 0

  fun updateRenderer() {}

  fun draw(g: Graphics2D) {}
}
