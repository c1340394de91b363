// Stand-in for the host platform's PsiUtilBase: the PSI file of an editor (none: editors here show no file).
package com.intellij.psi.util

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

object PsiUtilBase {
  @JvmStatic
  fun getPsiFileInEditor(editor: Editor, project: Project): PsiFile? = null
}
