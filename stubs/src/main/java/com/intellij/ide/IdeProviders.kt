// Stand-in for the host platform's IDE view (the folders of a selection) and copy/cut/paste/delete providers; the
// copy, cut and paste providers of a delegator are types only here.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import javax.swing.JComponent

interface IdeView {
  fun getDirectories(): Array<PsiDirectory>
}

interface DeleteProvider {
  fun canDeleteElement(dataContext: DataContext): Boolean

  fun deleteElement(dataContext: DataContext)
}

interface CopyProvider

interface CutProvider

interface PasteProvider

open class CopyPasteDelegator(private val project: Project, private val component: JComponent) {
  private val provider = object : CopyProvider, CutProvider, PasteProvider {}

  open fun getSelectedElements(dataContext: DataContext): Array<out PsiElement> = emptyArray()

  fun getCopyProvider(): CopyProvider = provider

  fun getCutProvider(): CutProvider = provider

  fun getPasteProvider(): PasteProvider = provider
}
