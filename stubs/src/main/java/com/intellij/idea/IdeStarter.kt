// Stand-in for the host platform's default starter and launcher. Main reads the plugin.xml files on the class
// path, then runs the application starter whose id is args[0], or else IdeStarter, which opens each argument as a
// project folder and runs the registered startup activities (postStartupActivity) for it.
package com.intellij.idea

import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.nio.file.Path

open class IdeStarter : ModernApplicationStarter() {
  override suspend fun start(args: List<String>) {
    for (arg in args) {
      val project = Project(Path.of(arg).toAbsolutePath().normalize().toString())
      println("Project opened: ${project.basePath}")
      // An activity that fails, while it is created or while it runs, is logged; the others still run.
      for (registration in PluginManagerCore.extensions("com.intellij.postStartupActivity")) {
        val implementation = registration.getValue("implementation")
        try {
          (ApplicationManager.getApplication().createInstance(Class.forName(implementation)) as ProjectActivity).execute(project)
        }
        catch (e: Throwable) {
          LOG.error("Startup activity $implementation failed", e)
        }
      }
    }
  }

  companion object {
    private val LOG = Logger.getInstance(IdeStarter::class.java)
  }
}

object Main {
  @JvmStatic
  fun main(args: Array<String>) {
    val arguments = args.toList()
    val starter = arguments.firstOrNull()?.let { ApplicationStarter.findStarter(it) } ?: IdeStarter()
    starter.premain(arguments)
    runBlocking {
      when {
        starter is ModernApplicationStarter -> starter.start(arguments)
        starter.requiredModality == ApplicationStarter.NOT_IN_EDT -> starter.main(arguments)
        else -> withContext(Dispatchers.EDT) { starter.main(arguments) }
      }
    }
  }
}
