// Stand-in for the host platform's action event, data keys and shortcuts (types and members only).
package com.intellij.openapi.actionSystem

enum class ActionUpdateThread { EDT, BGT }

class Presentation {
  var isEnabled: Boolean = true
}

class AnActionEvent(val dataContext: DataContext) {
  val presentation: Presentation = Presentation()
}

interface DataContext

class DataKey<T>(val name: String)

/** Collects the data a component offers under its keys. */
class DataSink {
  val data: MutableMap<DataKey<*>, Any?> = HashMap()

  operator fun <T> set(key: DataKey<T>, value: T?) {
    data[key] = value
  }
}

object CommonDataKeys {
  @JvmField val VIRTUAL_FILE = DataKey<com.intellij.openapi.vfs.VirtualFile>("virtualFile")
  @JvmField val VIRTUAL_FILE_ARRAY = DataKey<Array<com.intellij.openapi.vfs.VirtualFile>>("virtualFileArray")
}

object PlatformCoreDataKeys {
  @JvmField val SELECTED_ITEM = DataKey<Any>("selectedItem")
  @JvmField val SELECTED_ITEMS = DataKey<Array<out Any>>("selectedItems")
}

object PlatformDataKeys {
  @JvmField val DELETE_ELEMENT_PROVIDER = DataKey<Any>("deleteElementProvider")
  @JvmField val COPY_PROVIDER = DataKey<Any>("copyProvider")
  @JvmField val CUT_PROVIDER = DataKey<Any>("cutProvider")
  @JvmField val PASTE_PROVIDER = DataKey<Any>("pasteProvider")
}

class ShortcutSet

object CommonShortcuts {
  @JvmField val ESCAPE = ShortcutSet()
  @JvmField val ENTER = ShortcutSet()
}

open class ActionGroup : AnAction()
