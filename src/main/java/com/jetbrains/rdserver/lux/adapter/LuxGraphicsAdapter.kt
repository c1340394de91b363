/*
 * Abstract contract only, with no state of its own beyond the connection. A caller sets the color,
 * background, font and configuration, draws through createGraphics, can check
 * drawOperationsCollected, then flushes or clears, and disposes at the end.
 */
package com.jetbrains.rdserver.lux.adapter

import com.jetbrains.rdserver.lux.services.LuxHostConnection
import java.awt.Color
import java.awt.Font
import java.awt.FontMetrics
import java.awt.Graphics2D
import java.awt.GraphicsConfiguration
import java.awt.Image

// Paints a window to a frontend's connection: the drawing operations collected until they are flushed.
abstract class LuxGraphicsAdapter(val connection: LuxHostConnection) {
  /**
   * Nullable, because an implementation may keep no back buffer.
   */
  abstract val backBuffer: Image?

  abstract fun createGraphics(): Graphics2D

  abstract fun getFontMetrics(font: Font): FontMetrics?

  abstract fun setColor(color: Color)

  abstract fun setBackground(color: Color)

  abstract fun setFont(font: Font)

  abstract fun setGraphicsConfiguration(gc: GraphicsConfiguration)

  abstract fun drawOperationsCollected(): Int

  abstract fun clear()

  abstract fun flush()

  abstract fun dispose()
}
