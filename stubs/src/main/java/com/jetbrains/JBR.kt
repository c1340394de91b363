// Stand-in for the runtime's JBR API: font metrics measured through java.awt (advance of one code point).
package com.jetbrains

import java.awt.Font
import java.awt.font.FontRenderContext

object JBR {
  class FontMetricsAccessor {
    fun getMetrics(font: Font, context: FontRenderContext): Pair<Font, FontRenderContext> = font to context

    fun codePointWidth(metrics: Pair<Font, FontRenderContext>, codePoint: Int): Float =
      metrics.first.getStringBounds(String(Character.toChars(codePoint)), metrics.second).width.toFloat()
  }

  @JvmStatic
  fun getFontMetricsAccessor(): FontMetricsAccessor = FontMetricsAccessor()
}
