// Stand-in for the host platform's data context: values an action reads, by data key (a key is known by its name).
// Data providers put values (or ways to compute them) into a sink, reading what is known so far from a snapshot.
package com.intellij.openapi.actionSystem

import com.intellij.ide.CopyProvider
import com.intellij.ide.CutProvider
import com.intellij.ide.DeleteProvider
import com.intellij.ide.IdeView
import com.intellij.ide.PasteProvider
import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.StatusBar
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement

fun interface DataContext {
  fun getData(dataId: String): Any?

  @Suppress("UNCHECKED_CAST")
  fun <T> getData(key: DataKey<T>): T? = getData(key.getName()) as T?
}

class DataKey<T> private constructor(private val name: String) {
  fun getName(): String = name

  companion object {
    /**
     * Each call builds a new key in this stub, unlike the platform, which keeps one key per name;
     * two such keys are not the same object, though lookups still match by name.
     */
    @JvmStatic
    fun <T> create(name: String): DataKey<T> = DataKey(name)
  }
}

object PlatformDataKeys {
  @JvmField
  val STATUS_BAR: DataKey<StatusBar> = DataKey.create("STATUS_BAR")

  @JvmField
  val COPY_PROVIDER: DataKey<CopyProvider> = DataKey.create("COPY_PROVIDER")

  @JvmField
  val CUT_PROVIDER: DataKey<CutProvider> = DataKey.create("CUT_PROVIDER")

  @JvmField
  val PASTE_PROVIDER: DataKey<PasteProvider> = DataKey.create("PASTE_PROVIDER")

  @JvmField
  val DELETE_ELEMENT_PROVIDER: DataKey<DeleteProvider> = DataKey.create("DELETE_ELEMENT_PROVIDER")

  @JvmField
  val VIRTUAL_FILE_ARRAY: DataKey<Array<out VirtualFile>> = DataKey.create("VIRTUAL_FILE_ARRAY")
}

object CommonDataKeys {
  @JvmField
  val VIRTUAL_FILE: DataKey<VirtualFile> = DataKey.create("VIRTUAL_FILE")

  @JvmField
  val NAVIGATABLE_ARRAY: DataKey<Array<out Navigatable>> = DataKey.create("NAVIGATABLE_ARRAY")

  @JvmField
  val VIRTUAL_FILE_ARRAY: DataKey<Array<out VirtualFile>> = PlatformDataKeys.VIRTUAL_FILE_ARRAY
}

object PlatformCoreDataKeys {
  @JvmField
  val SELECTED_ITEM: DataKey<Any> = DataKey.create("SELECTED_ITEM")

  @JvmField
  val SELECTED_ITEMS: DataKey<Array<out Any>> = DataKey.create("SELECTED_ITEMS")

  @JvmField
  val MODULE: DataKey<Module> = DataKey.create("MODULE")
}

object LangDataKeys {
  @JvmField
  val IDE_VIEW: DataKey<IdeView> = DataKey.create("IDE_VIEW")

  @JvmField
  val PSI_ELEMENT: DataKey<PsiElement> = DataKey.create("PSI_ELEMENT")

  @JvmField
  val PSI_ELEMENT_ARRAY: DataKey<Array<out PsiElement>> = DataKey.create("PSI_ELEMENT_ARRAY")

  @JvmField
  val PASTE_TARGET_PSI_ELEMENT: DataKey<PsiElement> = DataKey.create("PASTE_TARGET_PSI_ELEMENT")

  @JvmField
  val MODULE_CONTEXT: DataKey<Module> = DataKey.create("MODULE_CONTEXT")

  @JvmField
  val MODULE_CONTEXT_ARRAY: DataKey<Array<out Module>> = DataKey.create("MODULE_CONTEXT_ARRAY")
}

/** Takes data from a provider; the first value given for a key stands. */
interface DataSink {
  operator fun <T : Any> set(key: DataKey<T>, data: T?)

  fun <T : Any> lazy(key: DataKey<T>, data: () -> T?)

  fun <T : Any> lazyNull(key: DataKey<T>)
}

interface DataSnapshot {
  operator fun <T : Any> get(key: DataKey<T>): T?
}
