// Stand-in for the rd platform's EdtScheduler: runs queued actions on the Swing event thread.
package com.jetbrains.rd.platform.protocol

import com.jetbrains.rd.util.reactive.IScheduler
import javax.swing.SwingUtilities

object EdtScheduler : IScheduler {
  override fun queue(action: () -> Unit) = SwingUtilities.invokeLater(action)
}
