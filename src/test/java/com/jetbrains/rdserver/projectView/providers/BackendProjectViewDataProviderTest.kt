/*
 * Checks the data a backend action receives when a guest performs it on a project view selection.
 * A ProjectViewSelectionTimestampModel with node ids from expandByPath becomes the selected items,
 * their files and an IDE view of their directory. For a module's folder, it also becomes the
 * module. Copy and delete providers are absent until the session's ClientPermissionManager grants
 * file write access. The delete provider is then BackendProjectViewDeleteElementProvider, and it
 * removes the selected files. The registered action keeps its DataContext so assertions can run
 * after performAction returns.
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.codeWithMe.model.ProjectViewSelectionTimestampModel
import com.jetbrains.codeWithMe.model.projectViewModel
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import com.jetbrains.rd.ide.model.asyncActionModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.openRemoteSession
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.projectView.BackendProjectViewPaneBinding
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class BackendProjectViewDataProviderTest {
  @Test
  fun `an action on the client's selection gets its items and files, and file providers only with write access`(@TempDir dir: Path) = runBlocking {
    // Two files sit at the project root; the mod directory becomes a module's content root later.
    listOf("a.txt", "b.txt").forEach { Files.writeString(dir.resolve(it), it) }
    Files.createDirectory(dir.resolve("mod"))
    var context: DataContext? = null
    ActionManager.getInstance().registerAction("t.selection", object : AnAction() {
      override fun actionPerformed(e: AnActionEvent) {
        context = e.dataContext
      }
    })
    val lifetime = LifetimeDefinition()
    val session = openRemoteSession(lifetime, Project(dir.toString()))
    // Node ids from expandByPath are requested only after the tree model is ready.
    BackendProjectViewPaneBinding.getInstance(session).waitTreeModelReady()
    val ids = listOf("a.txt", "b.txt").map { session.protocolModel.projectViewModel.expandByPath.startSuspending(dir.resolve(it).toString()) }
    val perform = AsyncActionUpdateRequest("t.selection", "ProjectViewPopup", listOf(ProjectViewSelectionTimestampModel(ids)))

    session.protocolModel.asyncActionModel.performAction.startSuspending(perform)
    // Selected items print as file names while VIRTUAL_FILE_ARRAY gives full paths, both in
    // selection order.
    assertEquals(listOf("a.txt", "b.txt"), context!!.getData(PlatformCoreDataKeys.SELECTED_ITEMS)!!.map { it.toString() })
    assertEquals(listOf("a.txt", "b.txt").map { dir.resolve(it).toString() }, context!!.getData(PlatformDataKeys.VIRTUAL_FILE_ARRAY)!!.map { it.path })
    // Both files share the project root, so the IDE view reports that one directory.
    assertEquals(listOf(dir.toString()), context!!.getData(LangDataKeys.IDE_VIEW)!!.getDirectories().map { it.virtualFile.path })
    // Without write access there are no copy or delete providers.
    assertNull(context!!.getData(PlatformDataKeys.COPY_PROVIDER))
    assertNull(context!!.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER))

    // The action is performed again because the context captured before was built under the old
    // permission.
    ClientPermissionManager.getInstance(session).fileWriteAccess = true
    session.protocolModel.asyncActionModel.performAction.startSuspending(perform)
    assertNotNull(context!!.getData(PlatformDataKeys.COPY_PROVIDER))
    val delete = context!!.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER)
    assertSame(BackendProjectViewDeleteElementProvider, delete)
    // Deleting through the context of the second perform removes both selected files.
    delete!!.deleteElement(context!!)
    assertFalse(Files.exists(dir.resolve("a.txt")) || Files.exists(dir.resolve("b.txt")))

    // A module whose only content root is mod; the test never creates the m.iml file.
    val module = Module(session.project, "m", dir.resolve("m.iml").toString(), listOf(VirtualFile(dir.resolve("mod"))))
    ModuleManager.getInstance(session.project).modules += module
    // The mod node is resolved after the module is added; selecting it must give the module
    // through MODULE_CONTEXT.
    val modId = session.protocolModel.projectViewModel.expandByPath.startSuspending(dir.resolve("mod").toString())
    session.protocolModel.asyncActionModel.performAction.startSuspending(
      AsyncActionUpdateRequest("t.selection", "ProjectViewPopup", listOf(ProjectViewSelectionTimestampModel(listOf(modId)))))
    assertSame(module, context!!.getData(LangDataKeys.MODULE_CONTEXT))
    lifetime.terminate()
  }
}
