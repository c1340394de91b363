/*
 * Listeners attached to a remote panel: one receives the panel's resize events, and the other
 * receives hierarchy changes within a lifetime.
 */
package com.jetbrains.thinclient.lux.adapter

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.event.ComponentAdapter
import java.awt.event.HierarchyEvent
import java.awt.event.HierarchyListener

internal class LuxPanelResizeListener(private val panel: LuxFrontendPanel) : ComponentAdapter()

internal class LuxPanelParentListener(private val lifetime: Lifetime, private val panel: LuxFrontendPanel) : HierarchyListener {
  override fun hierarchyChanged(e: HierarchyEvent) {}
}
