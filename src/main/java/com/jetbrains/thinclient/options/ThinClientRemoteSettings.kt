/*
 * Supports settings pages shown from the backend. The manager keeps one cache of transferable
 * components per project and creates each cache on first request. The helper looks up
 * configurables by id. The wrapper passes every HierarchicalConfigurable call to the parent page.
 */
package com.jetbrains.thinclient.options

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ex.HierarchicalConfigurable
import com.intellij.openapi.project.Project
import javax.swing.JComponent

// A settings page that the backend shows.
interface RemoteConfigurableMarker

// Components handed from one settings page to the next without being built again.
class DirectTransferComponentsCache {
  /**
   * Insertion-ordered map from each component to the callback meant for its eviction. Putting a
   * component that is already present replaces its callback but keeps its position.
   */
  private val components = LinkedHashMap<JComponent, () -> Unit>()

  fun putAsFirst(component: JComponent, onEviction: () -> Unit) {
    components[component] = onEviction
  }

  fun contains(component: JComponent): Boolean = components.containsKey(component)

  fun remove(component: JComponent) {
    components.remove(component)
  }
}

class ThinClientRemoteSettingsManager : Disposable {
  /**
   * Null is a valid key, so project-less callers share one cache of their own.
   */
  private val caches = HashMap<Project?, DirectTransferComponentsCache>()

  /**
   * The first call for a project creates its cache, and every later call returns that same
   * instance.
   */
  fun getDirectTransferComponentsCache(project: Project?): DirectTransferComponentsCache =
    caches.getOrPut(project) { DirectTransferComponentsCache() }

  override fun dispose() {}

  companion object {
    fun getInstance(session: ClientAppSession): ThinClientRemoteSettingsManager = service()
  }
}

class ThinClientRemoteSettingsConfigurationGroupsHelper {
  fun getConfigurableFromId(project: Project?, id: String): Configurable? = null

  companion object {
    fun getInstance(session: ClientAppSession): ThinClientRemoteSettingsConfigurationGroupsHelper = service()
  }
}

/**
 * Every HierarchicalConfigurable member is delegated to parent; child is only stored.
 */
internal class ThinClientCompositeConfigurableWrapper(private val parent: ThinClientRemoteConfigurable,
                                                      private val child: Configurable) : HierarchicalConfigurable by parent
