// Stand-in for the host platform's FontFamilyService: a font of the family in the given style and size.
package com.intellij.openapi.editor.impl

import java.awt.Font

object FontFamilyService {
  /**
   * Ignores both subfamilies, which the platform uses.
   */
  @JvmStatic
  fun getFont(family: String, regularSubFamily: String?, boldSubFamily: String?, style: Int, size: Float): Font =
    Font(family, style, 1).deriveFont(size)
}
