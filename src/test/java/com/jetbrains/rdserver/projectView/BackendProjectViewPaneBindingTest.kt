/*
 * Checks that BackendProjectViewPaneBinding mirrors the host's project tree into a guest's
 * projectViewModel. Nodes are looked up by int id, with 0 as the root and children held as id
 * lists. Expanding by file id, id or path returns node ids, a node's children stay null until it
 * is expanded by id, and navigate opens files. After a file-system change and a project view
 * refresh, the nodes follow. waitTreeModelReady is called before nodes are read and again after
 * the refresh.
 */
package com.jetbrains.rdserver.projectView

import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdProjectViewNavigation
import com.jetbrains.codeWithMe.model.projectViewModel
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.openRemoteSession
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class BackendProjectViewPaneBindingTest {
  @Test
  fun `the client's project view shows the host's tree, expands and navigates as asked, and follows the tree`(@TempDir dir: Path) = runBlocking {
    Files.createDirectories(dir.resolve("src"))
    Files.writeString(dir.resolve("src/Main.txt"), "main")
    Files.writeString(dir.resolve("notes.txt"), "notes")
    val lifetime = LifetimeDefinition()
    val project = Project(dir.toString())
    val session = openRemoteSession(lifetime, project)
    val model = session.protocolModel.projectViewModel
    val binding = BackendProjectViewPaneBinding.getInstance(session)
    binding.waitTreeModelReady()
    // Throws if the node is missing or its children are not loaded, so each call also checks that
    // the node was expanded.
    fun names(id: Int) = model.nodes[id]!!.children!!.map { model.nodes[it]!!.name }

    // The directory src comes before notes.txt, though plain alphabetical order would put
    // notes.txt first.
    assertEquals(listOf("src", "notes.txt"), names(0))
    val srcId = model.expandByFileId.startSuspending(RdFileId(dir.resolve("src").toUri().toString()))
    // expandByFileId only resolves the node; its children are loaded by the expandById call that
    // follows.
    assertNull(model.nodes[srcId]!!.children)
    model.expandById.startSuspending(srcId)
    assertEquals(listOf("Main.txt"), names(srcId))
    val mainId = model.expandByPath.startSuspending(dir.resolve("src/Main.txt").toString())
    model.navigate.startSuspending(RdProjectViewNavigation(listOf(mainId), true))
    // The opened list holds exactly Main.txt, the one node passed to navigate.
    assertEquals(listOf(dir.resolve("src/Main.txt").toString()), FileEditorManager.getInstance(project).opened.map { it.file.path })

    // The id of notes.txt is kept so the test can later check that the node is gone from the map,
    // not just from the root's children.
    val notesId = model.nodes[0]!!.children!![1]
    Files.writeString(dir.resolve("src/Util.txt"), "util")
    Files.delete(dir.resolve("notes.txt"))
    // Disk changes are picked up only after this refresh and the wait that follows.
    ProjectView.getInstance(project).refresh()
    binding.waitTreeModelReady()
    assertEquals(listOf("Main.txt", "Util.txt"), names(srcId))
    assertEquals(listOf("src"), names(0))
    // A deleted file's node is removed from nodes entirely.
    assertNull(model.nodes[notesId])
    lifetime.terminate()
  }
}
