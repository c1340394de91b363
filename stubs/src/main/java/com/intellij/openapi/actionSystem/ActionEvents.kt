// Stand-in for the host platform's action update threads and shortcuts (types and members only).
package com.intellij.openapi.actionSystem

enum class ActionUpdateThread { EDT, BGT }

class ShortcutSet

object CommonShortcuts {
  @JvmField val ESCAPE = ShortcutSet()
  @JvmField val ENTER = ShortcutSet()

  @JvmStatic fun getMoveUp() = ShortcutSet()

  @JvmStatic fun getMoveDown() = ShortcutSet()
}
