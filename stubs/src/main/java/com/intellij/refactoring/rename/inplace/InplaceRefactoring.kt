// Stand-in for the host platform's InplaceRefactoring: no refactoring balloons are shown here, headless or not.
package com.intellij.refactoring.rename.inplace

object InplaceRefactoring {
  @JvmStatic
  fun setShowBalloonInHeadlessMode(value: Boolean) {
  }
}
