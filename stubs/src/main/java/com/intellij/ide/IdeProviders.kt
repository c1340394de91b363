// Stand-in for the host platform's IDE view and copy/cut/paste/delete providers: a copy or cut keeps the selected
// PSI items; a paste copies (or, after a cut, moves) their files into the paste target folder.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import java.nio.file.Files
import javax.swing.JComponent

interface IdeView {
  fun getDirectories(): Array<PsiDirectory>

  fun getOrChooseDirectory(): PsiDirectory?
}

interface DeleteProvider {
  fun canDeleteElement(dataContext: DataContext): Boolean

  fun deleteElement(dataContext: DataContext)
}

fun interface CopyProvider {
  fun performCopy(dataContext: DataContext)
}

fun interface CutProvider {
  fun performCut(dataContext: DataContext)
}

fun interface PasteProvider {
  fun performPaste(dataContext: DataContext)
}

open class CopyPasteDelegator(private val project: Project, private val component: JComponent) {
  private var clipboard: List<PsiFileSystemItem> = emptyList()
  private var cut = false

  open fun getSelectedElements(dataContext: DataContext): Array<out PsiElement> = emptyArray()

  fun getCopyProvider(): CopyProvider = CopyProvider { keep(it, false) }

  fun getCutProvider(): CutProvider = CutProvider { keep(it, true) }

  fun getPasteProvider(): PasteProvider = PasteProvider { dataContext ->
    val target = dataContext.getData(LangDataKeys.PASTE_TARGET_PSI_ELEMENT) as? PsiDirectory ?: return@PasteProvider
    for (item in clipboard) {
      val destination = target.virtualFile.toNioPath().resolve(item.name)
      if (cut) Files.move(item.virtualFile.toNioPath(), destination) else Files.copy(item.virtualFile.toNioPath(), destination)
    }
  }

  private fun keep(dataContext: DataContext, cut: Boolean) {
    clipboard = getSelectedElements(dataContext).filterIsInstance<PsiFileSystemItem>()
    this.cut = cut
  }
}
