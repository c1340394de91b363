/*
 * The drag source and drop target for the remote project view, each holding the pane it serves.
 */
package com.jetbrains.thinclient.projectView.dnd

import com.intellij.ide.dnd.DnDSource
import com.intellij.ide.dnd.DnDTarget
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPane

class ThinClientDnDSource(private val pane: ThinClientProjectViewPane) : DnDSource

class ThinClientDnDTarget(private val pane: ThinClientProjectViewPane) : DnDTarget
