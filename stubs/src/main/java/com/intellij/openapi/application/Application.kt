// Stand-in for the host platform's Application: application services, extensions, invokeLater on the Swing
// thread; an exit request is recorded and printed, not carried out.
package com.intellij.openapi.application

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.components.ComponentManager
import java.awt.GraphicsEnvironment
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.SwingUtilities

/**
 * Always false here; the platform's application reports true once it has been disposed.
 */
class Application internal constructor() : ComponentManager("com.intellij.applicationService") {
  private val extensions = HashMap<String, List<Any>>()

  /** Exit requests as (force, exitConfirmed, restart), in order. */
  val exitRequests: MutableList<List<Boolean>> = CopyOnWriteArrayList()

  val isHeadlessEnvironment: Boolean get() = GraphicsEnvironment.isHeadless()

  fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)

  fun exit(force: Boolean, exitConfirmed: Boolean, restart: Boolean) {
    exitRequests += listOf(force, exitConfirmed, restart)
    println("Application exit requested (force=$force, exitConfirmed=$exitConfirmed, restart=$restart)")
  }

  fun extensions(extensionPointName: String): List<Any> = synchronized(extensions) {
    extensions.getOrPut(extensionPointName) {
      PluginManagerCore.extensions(extensionPointName).map { createInstance(Class.forName(it.getValue("implementation"))) }
    }
  }

  val isDisposed: Boolean get() = false

  fun invokeAndWait(runnable: Runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run() else SwingUtilities.invokeAndWait(runnable)
  }
}

object ApplicationManager {
  private val instance by lazy { Application() }

  @JvmStatic
  fun getApplication(): Application = instance
}
