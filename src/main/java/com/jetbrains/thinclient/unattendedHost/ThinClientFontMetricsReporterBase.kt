package com.jetbrains.thinclient.unattendedHost

import com.jetbrains.codeWithMe.model.RemoteControlSession
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Graphics2D

// Reports the frontend's font metrics to a remote-control session.
interface ThinClientFontMetricsReporterBase {
  /**
   * Per session: listeners and subscriptions made here end with lifetime.
   */
  fun initialize(lifetime: Lifetime, session: RemoteControlSession)

  /**
   * The key is built from g's font, device scale and text hints.
   */
  fun onMisSizedTextRendering(session: RemoteControlSession, g: Graphics2D)
}
